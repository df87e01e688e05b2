// Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (the game engine's view): a plain GLSurfaceView
// with the positions the game hands the Java side.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public static Rect theCharBtnPos = null;
    public static Point theGLSize = null;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
