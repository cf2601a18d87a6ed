/*
 * Binds product records into list rows for a shop screen. Each row loads the picture
 * asynchronously and shows a category flag, name, specification, price, an optional struck-through
 * old price and the producer. Tapping the row opens the product detail screen with the record. The
 * cart icon stores the product in the local database, then recounts the whole cart to update the
 * shared item count.
 */
package com.belvetia.butler.bloodpressure.adapter.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.mall.NewGoodsDetailActivity;
import com.belvetia.butler.bloodpressure.adapter.BaseRecyclerAdapter;
import com.belvetia.butler.bloodpressure.adapter.RecyclerViewHolder;
import com.belvetia.butler.bloodpressure.bean.CartCommodityInfo;
import com.belvetia.butler.bloodpressure.bean.GoodsInfo;
import com.belvetia.butler.bloodpressure.manager.DataBaseManager;
import com.belvetia.butler.bloodpressure.manager.ShoppingCartManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsRecyclerAdapter extends BaseRecyclerAdapter<GoodsInfo> {

    public GoodsRecyclerAdapter(Context context, List<GoodsInfo> list)
    {
        super(context,list);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.layout_mall_goods_item;
    }


    @Override
    public void bindData(RecyclerView.ViewHolder holder, final int position, final GoodsInfo item) {
        if(holder instanceof RecyclerViewHolder)
        {
            final GoodsInfo goodsInfo=item;

            ImageView good_picture = ((RecyclerViewHolder)holder).getImageView(R.id.good_picture);

           // 使用ImageLoader加载图片
            ImageLoader.getInstance().displayImage(goodsInfo.image, good_picture,new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bkg_image_loading).showImageOnFail(R.drawable.def_pic).build());

            ImageView good_flag = ((RecyclerViewHolder)holder).getImageView(R.id.good_flag);

            // A switch on a String throws NullPointerException if belong_to is null; unknown
            // values fall to the default branch.
            switch (goodsInfo.belong_to) {
                case "0":
                    good_flag.setBackgroundResource(R.drawable.drug_flag_37);
                    break;
                case "1":
                    good_flag.setBackgroundResource(R.drawable.drug_flag_guo);
                    break;
                default:
                    // Resource id 0 clears the background, so a recycled row does not keep another
                    // product's flag.
                    good_flag.setBackgroundResource(0);
                    break;
            }

            TextView good_name = ((RecyclerViewHolder)holder).getTextView(R.id.good_name);
            good_name.setText(goodsInfo.name);

            TextView good_specification = ((RecyclerViewHolder)holder).getTextView(R.id.good_specification);
            good_specification.setText(goodsInfo.spec);

            TextView good_price = ((RecyclerViewHolder)holder).getTextView(R.id.good_price);
            good_price.setText(goodsInfo.price);

            TextView tv_old_good_price = ((RecyclerViewHolder)holder).getTextView(R.id.tv_old_good_price);
            if (!TextUtils.isEmpty(goodsInfo.old_price))
            {
                // setFlags replaces the paint's flags with the strike-through flag alone. With
                // old_price "59" the row shows a struck-through "￥59".
                tv_old_good_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tv_old_good_price.setText("￥" + goodsInfo.old_price);
            }
            else
            {
                // Clearing the text is needed because rows are reused and could still show an
                // earlier product's old price.
                tv_old_good_price.setText("");
            }

            TextView tv_producers = ((RecyclerViewHolder)holder).getTextView(R.id.tv_producers);
            tv_producers.setText(goodsInfo.producers);

            final View itemView = ((RecyclerViewHolder) holder).getItemView();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    GoodsInfo gi=goodsInfo;

                    Intent intent=new Intent(mContext, NewGoodsDetailActivity.class);
                    // The detail screen receives the product in the extra named goodsinfo.
                    intent.putExtra("goodsinfo",gi);
                    mContext.startActivity(intent);
                }
            });

            View iv_add_to_shopping_cart = itemView.findViewById(R.id.iv_add_to_shopping_cart);
            iv_add_to_shopping_cart.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    actionAddCommodityAndRefreshCart() ;
                }

                private void actionAddCommodityAndRefreshCart() {
                    // The product is stored first so the recount below includes it.
                    DataBaseManager.getInstance(mContext).addCommodity(goodsInfo);

                    List<CartCommodityInfo> cartCommodityInfoList = DataBaseManager.getInstance(mContext).findAllCommodity();

                    // The badge total is the sum of quantities, not the number of rows: two rows
                    // with counts 2 and 3 give "5".
                    int nu = 0;
                    for(CartCommodityInfo cci : cartCommodityInfoList) {
                        nu += cci.commodity_count;
                    }
                    ShoppingCartManager.getInstance(mContext).setCommodityNumber(String.valueOf(nu));
                }

            });
        }
    }
}
