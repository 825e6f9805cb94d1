/*
 * Shows a delivery address as the header of the shopping cart list. Every constructor inflates the
 * same header layout into this RelativeLayout, and setAddress fills its name, phone and address
 * text views. Only the constructor that takes an Address fills them at once; after the other
 * constructors the views stay empty until setAddress is called.
 */
package com.fx.hrzkg.main_modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fx.hrzkg.R;
import com.fx.hrzkg.pojo.Address;

public class ShopCarHeader extends RelativeLayout {
	private Context mContext;
	private View view;
	
	private TextView ad_name,ad_phone,ad_address;
	
	public ShopCarHeader(Context context, Address address) {
		super(context);
		this.mContext=context;
		// Passing this as the root attaches the header layout to this view and returns this, so
		// later lookups through view search the inflated children.
		view=LayoutInflater.from(context).inflate(R.layout.shopping_cart_list_header, this);
		ad_name=(TextView)view.findViewById(R.id.ad_name);
		ad_phone=(TextView)view.findViewById(R.id.ad_phone);
		ad_address=(TextView)view.findViewById(R.id.ad_address);	
		this.setAddress(address);
	}

	public ShopCarHeader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        view = LayoutInflater.from(context).inflate(R.layout.shopping_cart_list_header , this);
    } 
	  
    public ShopCarHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        view = LayoutInflater.from(context).inflate(R.layout.shopping_cart_list_header , this);
    } 
 
    public ShopCarHeader(Context context)
    {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.shopping_cart_list_header , this);
    }
    
    /**
     * Looks the three text views up again before writing, so it also works after the constructors
     * that never set those fields. The name falls back to getAdminPhone when getName is null. The
     * address line is the "送至:" prefix followed by the address and the detail, joined with no
     * separator.
     */
    public void setAddress(Address address){
    	ad_name=(TextView)view.findViewById(R.id.ad_name);
		ad_phone=(TextView)view.findViewById(R.id.ad_phone);
		ad_address=(TextView)view.findViewById(R.id.ad_address);	
		ad_name.setText(address.getName()==null?address.getAdminPhone():address.getName());
		ad_phone.setText(address.getPhoneNo());
		ad_address.setText("送至:"+address.getAddress()+address.getAddressDetail());
    }
    
    /**
     * Makes the address row unclickable and hides the guide icon, so the header can only be
     * viewed.
     */
    public void disableClick(){
    	view.findViewById(R.id.address).setClickable(false);
    	view.findViewById(R.id.icon_guide).setVisibility(View.INVISIBLE);
    }
}
