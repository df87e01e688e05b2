/*
 * Grid adapter that shows one cell per map entry, each cell having a text label and an icon chosen
 * by a channel name. getView reuses or inflates the grid_item layout, reads the map value for the
 * cell's position, and walks a chain of string comparisons to set the label and background
 * drawable. Names it does not recognise get an empty label and no background. getItem and
 * getItemId both return just the position.
 */
package com.welrizo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotro.sdk.R;

import java.util.Map;

public class MyGridAdapter extends BaseAdapter{

	private Context			mContext;
	/**
	 * A raw Map looked up with the boxed int position as the key, so it must hold a non-null value
	 * under every key from 0 to size() - 1. getCount uses its size as the number of cells.
	 */
	private Map				map;
	
	public MyGridAdapter(Context context,Map map){
		mContext=context;
		this.map=map;
	}

	@Override
	public int getCount() {
		// For a map with keys 0, 1 and 2 this returns 3, and getView is then asked for positions 0
		// to 2.
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the map value, so callers of getItem get an
		// Integer, not the channel name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView still shows the label and background from its last cell. This is
		// why every branch below, the fallback included, sets both views.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)   
		  		 .inflate(R.layout.grid_item, parent, false);   
		 }   
	 
		TextView tv=BaseViewHolder.get(convertView, R.id.tv_item);
		ImageView iv=BaseViewHolder.get(convertView, R.id.iv_item);
		// position is autoboxed to Integer for the lookup, and toString gives the name compared
		// below. With key 0 mapped to "Mol", name here is "Mol".
		String name=map.get(position).toString();
		
		// Branches are tested top to bottom and the first exact, case-sensitive match wins. Each
		// one sets the label to the matched name and picks an icon: "Mol" shows the label Mol over
		// tu_mol_o_02, while "mol" falls through to the final else.
		if (name.equals("Google")) {
			tv.setText("Google");
			iv.setBackgroundResource(R.drawable.tu_googleplay_01);
		}
		else if(name.equals("MycardIngame_mobile_DJ"))
		{
			tv.setText("MycardIngame_mobile_DJ");
			iv.setBackgroundResource(R.drawable.tu_mycard_01);
		}
		else if(name.equals("MycardMember_mobile_DJ"))
		{
			tv.setText("MycardMember_mobile_DJ");
			iv.setBackgroundResource(R.drawable.mycardmerber_01);
		}
		else if(name.equals("MycardCreditCard_mobile_DJ"))
		{
			tv.setText("MycardCreditCard_mobile_DJ");
			iv.setBackgroundResource(R.drawable.mycardcreditcard_01);
			
		}
		else if(name.equals("MycardPHONE_mobile_DJ"))
		{
			tv.setText("MycardPHONE_mobile_DJ");
			iv.setBackgroundResource(R.drawable.mycardnew_01);
		}
		else if(name.equals("MycardADSL_mobile_DJ"))
		{
			tv.setText("MycardADSL_mobile_DJ");
			iv.setBackgroundResource(R.drawable.mycard_asdl_01);
		}
		else if (name.equals("Mol")) {
			tv.setText("Mol");
			iv.setBackgroundResource(R.drawable.tu_mol_o_02);
		}
		
		else if (name.equals("Paypal_mobile")) {
			tv.setText("Paypal_mobile");
			iv.setBackgroundResource(R.drawable.paypal_01);
		}
		else if (name.equals("GashATM_mobile")) {
			tv.setText("GashATM_mobile");
			iv.setBackgroundResource(R.drawable.tu_atm_01);
		}
		else if (name.equals("GashPHONE_mobile")) {
			tv.setText("GashPHONE_mobile");
			iv.setBackgroundResource(R.drawable.tu_phone_01);
		}
       
		else if (name.equals("Gash_mobile")) {
			tv.setText("Gash_mobile");
			iv.setBackgroundResource(R.drawable.tu_gash_01);
		}
        else if(name.equals("MycardIngame_mobile"))
		{
			tv.setText("MycardIngame_mobile");
			iv.setBackgroundResource(R.drawable.tu_mycard_01);
		}
        else if (name.equals("Mol_pin")) {
			tv.setText("Mol_pin");
			iv.setBackgroundResource(R.drawable.tu_mol_p_01);
		}
        else if(name.equals("MycardIngame_mobile"))
		{
			tv.setText("MycardIngame_mobile");
			iv.setBackgroundResource(R.drawable.tu_mycard_01);
		}
        else if (name.equals("GashATM_mobile")) {
			tv.setText("GashATM_mobile");
			iv.setBackgroundResource(R.drawable.tu_atm_01);
		}
		else if (name.equals("GashPHONE_mobile")) {
			tv.setText("GashPHONE_mobile");
			iv.setBackgroundResource(R.drawable.tu_phone_01);
		}
		else if (name.equals("Gash_mobile")) {
			tv.setText("Gash_mobile");
			iv.setBackgroundResource(R.drawable.tu_gash_01);
		}
		else if (name.equals("psms")) {
			tv.setText("psms");
			iv.setBackgroundResource(R.drawable.logo_easy2pay_payment_th_border_1);
		}
		else if (name.equals("linepay")) {
			tv.setText("linepay");
			iv.setBackgroundResource(R.drawable.linepay_1);
		}
		else if (name.equals("mpay")) {
			tv.setText("mpay");
			iv.setBackgroundResource(R.drawable.mpay_logo_1);
		}
		else if (name.equals("molpoints")) {
			tv.setText("molpoints");
			iv.setBackgroundResource(R.drawable.payment_molpointscard_1);
		}
		else if (name.equals("dtachappy")) {
			tv.setText("dtachappy");
			iv.setBackgroundResource(R.drawable.payment_happy_1);
		}
		else if (name.equals("truemoney")) {
			tv.setText("truemoney");
			iv.setBackgroundResource(R.drawable.payment_truemoney_1);
		}
		else if (name.equals("12call")) {
			tv.setText("12call");
			iv.setBackgroundResource(R.drawable.mol_icon_12call_1);
		}
		else if (name.equals("LanreVan_webCard")) {
			tv.setText("LanreVan_webCard");
			iv.setBackgroundResource(R.drawable.lanrevan_webcard);
		}
		else if (name.equals("LanreVan_websms")) {
			tv.setText("LanreVan_websms");
			iv.setBackgroundResource(R.drawable.lanrevan_websms);
		}
		else if (name.equals("LanreVan_sdkCard_blueCoin")) {
			tv.setText("LanreVan_sdkCard_blueCoin");
			iv.setBackgroundResource(R.drawable.lanrevan_sdkcard_bluecoin);
		}
		else if (name.equals("LanreVan_sdkCard_12call")) {
			tv.setText("LanreVan_sdkCard_12call");
			iv.setBackgroundResource(R.drawable.lanrevan_sdkcard_12call);
		}
		else if (name.equals("LanreVan_sdkCard_trueMoney")) {
			tv.setText("LanreVan_sdkCard_trueMoney");
			iv.setBackgroundResource(R.drawable.lanrevan_sdkcard_truemoney);
		}
		else if (name.equals("LanreVan_sdkCard_datc")) {
			tv.setText("LanreVan_sdkCard_datc");
			iv.setBackgroundResource(R.drawable.lanrevan_sdkcard_datc);
		}
		else if (name.equals("LanreVan_sdksms")) {
			tv.setText("LanreVan_sdksms");
			// This reuses the lanrevan_websms icon, and tu_mycard_01 serves both Mycard ingame
			// names, so the icon alone does not tell these channels apart.
			iv.setBackgroundResource(R.drawable.lanrevan_websms);
		}
		else if (name.equals("LanreVan_linePay")) {
			tv.setText("LanreVan_linePay");
			iv.setBackgroundResource(R.drawable.lanrevan_linepay);
		}
		
		else
		{
			// Resource id 0 clears the background, so an unmatched name shows a blank cell instead
			// of a previous cell's icon.
			tv.setText("");
			iv.setBackgroundResource(0);
		}
		
		// The same view is returned whether it was inflated or reused, so the grid can recycle it
		// again.
		return convertView;
	}

}
