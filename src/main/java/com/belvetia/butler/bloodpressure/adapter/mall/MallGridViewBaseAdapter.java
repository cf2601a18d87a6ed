/*
 * Feeds product rows to a grid view through the classic BaseAdapter contract, keeping one holder
 * per inflated row in the view's tag. getView inflates a row only when no recycled view is
 * offered. In both cases it hands the product at that position to the holder, which fills every
 * field and rebinds the cart button. The cart button stores the product locally, broadcasts that
 * the cart changed, then recounts all stored quantities for the shared cart badge. The product
 * list is held by reference, so the caller's changes show once the adapter is notified.
 */
package com.belvetia.butler.bloodpressure.adapter.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.ShoppingCartManager;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MallGridViewBaseAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<GoodsInfo> all_goodsInfoList;
    private final String TAG = getClass().getSimpleName();

    public MallGridViewBaseAdapter(Context mContext, List<GoodsInfo> goodsInfoList) {
        all_goodsInfoList = goodsInfoList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return all_goodsInfoList.size();
    }


    @Override
    public Object getItem(int position) {
        return all_goodsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the product, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view carries the holder stored by the else branch below, so its child views
        // are not looked up again.
        if (convertView != null) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.initViewHolder(all_goodsInfoList.get(position));
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_mall_goods_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            viewHolder.initViewHolder(all_goodsInfoList.get(position));
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    /**
     * Caches a row's child views after one findViewById pass and refills them for whichever
     * product the row currently shows.
     */
    class ViewHolder {

        private final ImageView good_picture;
        private final ImageView good_flag;
        private final TextView good_name;
        private final TextView good_specification;
        private final TextView good_price;
        private final ImageView iv_add_to_shopping_cart;
        private final TextView tv_producers;
        private final TextView tv_old_good_price;

        public ViewHolder(View itemView) {
            good_picture = (ImageView) itemView.findViewById(R.id.good_picture);
            good_flag = (ImageView) itemView.findViewById(R.id.good_flag);
            good_name = (TextView) itemView.findViewById(R.id.good_name);
            good_specification = (TextView) itemView.findViewById(R.id.good_specification);
            good_price = (TextView) itemView.findViewById(R.id.good_price);
            iv_add_to_shopping_cart = (ImageView) itemView.findViewById(R.id.iv_add_to_shopping_cart);
            tv_producers = (TextView) itemView.findViewById(R.id.tv_producers);
            tv_old_good_price = (TextView) itemView.findViewById(R.id.tv_old_good_price);
        }

        public void initViewHolder(final GoodsInfo goodsInfo) {
            String image = goodsInfo.image;
            // Unlike the recycler adapter, these options also cache pictures in memory and on
            // disk, so scrolling back can reuse already loaded images.
            ImageLoader.getInstance().displayImage(image, good_picture, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bkg_image_loading).showImageOnFail(R.drawable.def_pic).cacheInMemory(true).cacheOnDisk(true).build());
            good_name.setText(goodsInfo.name);
            good_price.setText(goodsInfo.price);
            good_specification.setText(goodsInfo.spec);

            String belong_to = goodsInfo.belong_to;
            // A null belong_to makes this String switch throw NullPointerException. The id 0 in
            // the default branch clears any flag left from a recycled row.
            switch (belong_to) {
                case "0":
                    good_flag.setBackgroundResource(R.drawable.drug_flag_37);
                    break;
                case "1":
                    good_flag.setBackgroundResource(R.drawable.drug_flag_guo);
                    break;
                default:
                    good_flag.setBackgroundResource(0);
                    break;
            }

            // A new listener is set on each bind, so the click acts on the product now shown and
            // not the one the row first held.
            iv_add_to_shopping_cart.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    LogUtils.i(TAG, "添加到购物车被点击了！！！！！！！");
                    actionAddCommodityAndRefreshCart() ;
                }

                private void actionAddCommodityAndRefreshCart() {
                    DataBaseManager.getInstance(mContext).addCommodity(goodsInfo);
                    Intent intent = new Intent();
                    // Receivers of this action learn that the cart changed. The broadcast is sent
                    // before the recount below updates the badge number.
                    intent.setAction("mall_shopping_cart_added_action");
                    mContext.sendBroadcast(intent);

                    List<CartCommodityInfo> cartCommodityInfoList = DataBaseManager.getInstance(mContext).findAllCommodity();

                    // Quantities are summed across all stored rows; for example, counts 1 and 4
                    // give "5" for the badge.
                    int nu = 0;
                    for(CartCommodityInfo cci : cartCommodityInfoList) {
                        nu += cci.commodity_count;
                    }
                    ShoppingCartManager.getInstance(mContext).setCommodityNumber(String.valueOf(nu));
                }

            });

            tv_producers.setText(goodsInfo.producers);


            if (!TextUtils.isEmpty(goodsInfo.old_price))
            {
                tv_old_good_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tv_old_good_price.setText("￥" + goodsInfo.old_price);
            }
            else
            {
                // Cleared so a reused row does not show the previous product's old price.
                tv_old_good_price.setText("");
            }

        }
    }
}
