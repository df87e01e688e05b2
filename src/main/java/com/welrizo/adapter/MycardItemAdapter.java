/*
 * Lists purchasable goods, one row each, with a pay button per row. getView reuses the recycled
 * row view when one is given and fills a text line from the row's GoodsModel. It then tags the
 * button with the row index and attaches the single listener passed to the constructor. The button
 * label comes from a named string resource chosen by the "language" resource.
 */
package com.welrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welrizo.modelutil.GoodsModel;
import com.welrizo.view.WelrizoGetView;
import com.renvotro.sdk.R;

import java.util.List;

public class MycardItemAdapter extends BaseAdapter{

	private Context			mContext;
	private List<GoodsModel> goodsModelList;
	/**
	 * Written by setSelectedPosition; -1 marks no selection.
	 */
	protected int selectedPosition = -1;// 选中的位置
	private View.OnClickListener btn_listenerpay;
	

	

	
	public MycardItemAdapter(Context context,List<GoodsModel> mGoodsModelList,View.OnClickListener btn_paycListener){
		
		mContext=context;

		goodsModelList=mGoodsModelList;
		btn_listenerpay =btn_paycListener;
	
	}

	@Override
	public int getCount() {
		return goodsModelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the GoodsModel, so callers must look the item up in
		// the list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)   
		  		 .inflate(WelrizoGetView.getLayoutId(mContext, "googleplay_item"), parent, false);   
		 }   
	 
		TextView tv=BaseViewHolder.get(convertView, R.id.tv_item);
		Button btn_pay=BaseViewHolder.get(convertView, R.id.btn_pay);
		
		
		// Joins the four values with no spaces. With string values, amount 100, currency TWD,
		// lpoint 50 and coinname points give "100TWD=50points".
		tv.setText(goodsModelList.get(position).getAmount()+goodsModelList.get(position).getCurrency()+"="+goodsModelList.get(position).getLpoint()
				+goodsModelList.get(position).getCoinname());
		
		
		// Every row shares one listener, so the tag is what tells the listener which row's button
		// was pressed.
		btn_pay.setTag(position);
		btn_pay.setOnClickListener(btn_listenerpay);
		
		String language=WelrizoGetView.findStringByName(mContext, "language");
		// "TW" and any unmatched language both use mycard_item_btnname. The other three languages
		// each use their own suffixed resource.
		if(language.equals("TW"))
		{
			btn_pay.setText(WelrizoGetView.findStringByName(mContext, "mycard_item_btnname"));
		}
		else if(language.equals("English"))
		{
			btn_pay.setText(WelrizoGetView.findStringByName(mContext, "mycard_item_btnname_en"));
		}
		else if(language.equals("TH"))
		{
			btn_pay.setText(WelrizoGetView.findStringByName(mContext, "mycard_item_btnname_th"));
		}
		else if(language.equals("ZH"))
		{
			btn_pay.setText(WelrizoGetView.findStringByName(mContext, "mycard_item_btnname_zh"));
		}
		else
		{
			btn_pay.setText(WelrizoGetView.findStringByName(mContext, "mycard_item_btnname"));
		}

			return convertView;
		}

}
