/*
 * Fills a LinearLayout with one inflated row per PriceItem, showing the item's name, count and
 * line price. Each row's minus, plus and delete controls change that entry in the shared list and
 * adjust two total TextViews by the same amount. Each item's price field holds the line total, so
 * the listeners recover the unit price by dividing that total by the count. The running totals
 * live only in the views' text, and the listeners read them back and rewrite them.
 */
package cn.rentafen.kuaixiyiShop.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.bean.PriceItem;

import java.util.List;

public class ClothListView {

	@SuppressWarnings("deprecation")
	public static void setList(final Context context,
			final LinearLayout ll,
			final List<PriceItem> lp, boolean isHidden,
			final TextView tv_amount, final TextView tv_cheap_amount) {

		// Rows are only added, never cleared first, so calling setList twice on the same layout
		// shows every item twice.
		for (int i = 0; i < lp.size(); i++) {
			final LinearLayout clothes_item_lyout = (LinearLayout) LayoutInflater
					.from(context).inflate(R.layout.order_item_list_item, null);
			TextView tv_item_name = (TextView) clothes_item_lyout
					.findViewById(R.id.tv_item_name);
			final TextView tv_yuan = (TextView) clothes_item_lyout
					.findViewById(R.id.tv_item_price);
			final TextView tv_item_num = (TextView) clothes_item_lyout
					.findViewById(R.id.tv_item_num);
			final ImageView img_delete = (ImageView) clothes_item_lyout
					.findViewById(R.id.img_delete);
			final ImageView img_minus = (ImageView) clothes_item_lyout
					.findViewById(R.id.minus);
			ImageView img_plus = (ImageView) clothes_item_lyout
					.findViewById(R.id.plus);
			final RelativeLayout rl_bg= (RelativeLayout) clothes_item_lyout
					.findViewById(R.id.bg_plus);
			// INVISIBLE hides the delete icon and the plus background but keeps the space they
			// take in the row. The plus and minus images get their listeners in either case.
			if (isHidden == true) {
				img_delete.setVisibility(View.INVISIBLE);
				rl_bg.setVisibility(View.INVISIBLE);
			}
			tv_item_name.setText(lp.get(i).getName());
			tv_item_num.setText(lp.get(i).getNum() + "");
			tv_yuan.setText(lp.get(i).getPrice() + "");
			// The list index is stored as each control's tag so a listener knows which entry to
			// change. Indices stay valid after a delete, because deleted entries are set to zero
			// rather than removed from the list.
			img_minus.setTag(i);
			img_plus.setTag(i);
			img_delete.setTag(i);
			img_minus.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// A tap is ignored while the shown count is "1", so the minus button cannot
					// take an item below one.
					if (tv_item_num.getText().equals("1")) {
					} else {

						int tag = (Integer) v.getTag();
						// Worked example: price 30.0 with num 3 gives num 2 and perPrice 30/3 =
						// 10. Both totals drop by 10, the row shows 20.0, and the item's price is
						// set to 20.0.
						int num = lp.get(tag).getNum() - 1;
						double perPrice = lp.get(tag).getPrice()
								/ (num + 1);
						// Each total is parsed from its current text, so both TextViews must
						// already hold a number Double.parseDouble accepts.
						tv_amount.setText(Double.parseDouble(tv_amount
								.getText().toString())
								- perPrice + "");
						tv_cheap_amount.setText(Double
								.parseDouble(tv_cheap_amount.getText()
										.toString())
								- perPrice + "");
						tv_item_num.setText(num + "");
						tv_yuan.setText(num * perPrice + "");
						lp.get(tag).setNum(num);
						lp.get(tag).setPrice(num * perPrice);
					}

				}
			});
			img_plus.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {

					int tag = (Integer) v.getTag();
					// The divisor is the old count. Worked example: price 20.0 with num 2 gives
					// num 3 and perPrice 10. Both totals rise by 10, and the line price becomes
					// 30.0.
					int num = lp.get(tag).getNum() + 1;
					double perPrice = lp.get(tag).getPrice()
							/ (num - 1);
					tv_amount.setText(Double.parseDouble(tv_amount
							.getText().toString())
							+ perPrice + "");
					tv_cheap_amount.setText(Double
							.parseDouble(tv_cheap_amount.getText()
									.toString())
							+ perPrice + "");
					tv_item_num.setText(num + "");
					tv_yuan.setText(num * perPrice + "");

					lp.get(tag).setNum(num);
					lp.get(tag).setPrice(num * perPrice);
				}
			});

			img_delete.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(final View v) {
					// The dialog cannot be dismissed by back or by tapping outside it. Cancel has
					// no listener, so it only closes the dialog and changes nothing.
					new AlertDialog.Builder(context)
							.setTitle("删除衣物")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage("您确认删除此条衣物信息吗")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The row leaves the layout and its count becomes 0,
											// but its price is kept. The full line total is then
											// subtracted from both amounts.
											ll.removeView(clothes_item_lyout);
											int tag = (Integer) v.getTag();
											lp.get(tag)
													.setNum(0);
											tv_amount
													.setText(Double
															.parseDouble(tv_amount
																	.getText()
																	.toString())
															- lp.get(tag)
																	.getPrice()
															+ "");
											tv_cheap_amount
													.setText(Double
															.parseDouble(tv_cheap_amount
																	.getText()
																	.toString())
															- lp.get(tag)
																	.getPrice()
															+ "");
										}
									}).setNegativeButton("取消", null)
							.setCancelable(false).show();
				}
			});
			ll.addView(clothes_item_lyout);
		}
	}
}
