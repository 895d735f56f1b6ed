package cn.rentafen.kuaixiyiShop.adapter;

import android.content.Context;

import cn.rentafen.kuaixiyiShop.bean.OrderShop;

import java.util.List;

/**
 * The account tab's order rows, shown like every other order list.
 */
public class AccountAdapter extends AroundAdapter {

	public AccountAdapter(Context context, List<OrderShop> list) {
		super(context, 0, 0, list);
	}
}
