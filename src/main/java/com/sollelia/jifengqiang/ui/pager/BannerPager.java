/*
 * Shows a list of BannersEntity as an auto-playing image carousel in the layout_banner layout. A
 * tap opens the tapped banner's URL and reports the tap to the server. initViews takes the Banner
 * from the inherited viewHelper, and setBanners then stores the list, sets up the Banner with a
 * Glide-based loader and starts it. The same list feeds the loader, which gets each entity as its
 * path, and the click handler, which looks entries up by position.
 */
package com.sollelia.jifengqiang.ui.pager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.common.Constants;
import com.sollelia.jifengqiang.model.BannersEntity;
import com.sollelia.jifengqiang.ui.base.BasePager;
import com.sollelia.jifengqiang.util.GlideUtils;
import com.sollelia.jifengqiang.util.UIUtils;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * @desc: 轮播图
 */
public class BannerPager extends BasePager implements OnBannerListener {

    private Banner banner;
    private List<BannersEntity> banners;

    public BannerPager(Context context) {
        super(context, R.layout.layout_banner);
    }

    @Override
    protected void initViews() {
        banner = viewHelper.getView(R.id.banner);
    }

    /**
     * This must run after initViews so that banner is set. The list reference is kept and click
     * positions index into it, so it must match what the banner shows.
     */
    public void setBanners(List<BannersEntity> list) {
        // Stored so OnBannerClick can map a position back to its entity.
        this.banners = list;
        // 设置样式
        banner.setBannerStyle(1);
        // 设置加载图片的Loader
        banner.setImageLoader(new GlideImageLoader());
        // 设置切换动画
        banner.setBannerAnimation(Transformer.ZoomOutSlide);
        // 设置是否自动播放
        banner.isAutoPlay(true);
        // 设置轮播时间
        banner.setDelayTime(3000);
        // 设置圆点的显示位置
        banner.setIndicatorGravity(6);
        // 设置图片的数据源
        banner.setImages(list);
        // 数据装配完成，设置监听，开始轮播
        banner.setOnBannerListener(this);
        banner.start();
    }

    /**
     * position indexes the stored list. The URL is opened first, then the hit is posted.
     */
    @Override
    public void OnBannerClick(int position) {
        // 广告跳转路由
        UIUtils.openUrl(context, banners.get(position).getUrl());
        // 统计点击
        hitBanner(banners.get(position).getId());
    }

    /**
     * 统计点击
     */
    private void hitBanner(int id) {
        HashMap<String, Integer> fields = new HashMap<>();
        fields.put("bannerId", id);
        // Goes through postJsonMap with request id 1 and no loading view, so the body is the
        // common params plus "fields":{"bannerId":id}.
        netHelper.postJsonMap(1, Constants.BASE_URL + "/api/v1/banner/hit", fields, null);
    }

    // 自定义轮播加载器
    class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, View imageView) {
            // path is an element of the list passed to setImages, so here it is a BannersEntity.
            loadIcon(context, path, (ImageView) imageView);
        }

        public void loadIcon(Context context, Object path, ImageView imageView) {
            BannersEntity banner = (BannersEntity) path;
            // Uses the pager's context, not the parameter. The icon is center-cropped and then
            // passed through GlideRoundTransform, and the same default banner image serves as
            // placeholder and on error.
            Glide.with(BannerPager.this.context)
                    .load(banner.getIcon())
                    .transform(new CenterCrop(BannerPager.this.context), new GlideUtils.GlideRoundTransform(BannerPager.this.context, 0))
                    .placeholder(R.mipmap.shop_default_banner)
                    .error(R.mipmap.shop_default_banner)
                    .into(imageView);
        }
    }

}
