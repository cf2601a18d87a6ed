/*
 * Shows a floating shopping-cart button as a sub-panel window over an activity, with a count badge
 * on it. getInstance builds one shared instance under a lock; that inflates the button and fixes
 * its window parameters once. show attaches the button using the parent window's token, hide
 * detaches it, and isShow stops a second add. Clicking the button opens ShoppingCartActivity, and
 * setCommodityNumber updates the badge text.
 */
package com.belvetia.butler.bloodpressure.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvetia.BloodPressure.R;
import com.belvetia.butler.bloodpressure.activity.mall.ShoppingCartActivity;
import com.belvetia.butler.bloodpressure.util.LogUtils;
import com.belvetia.butler.bloodpressure.view.CustomImageView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 显示在窗口上的购物车Manager
 */
public class ShoppingCartManager {
    
    private final String TAG = getClass().getSimpleName();    
    
    private static ShoppingCartManager instance = null;
    
    /**
     * Guards creation in getInstance so that two threads cannot both build the singleton.
     */
    private static ReentrantLock lock = new ReentrantLock();
    
    /**
     * The screen size is read once, at construction; the drag math below uses it to turn raw touch
     * positions into offsets from the bottom-right corner.
     */
    final private int widthPixels;
    final private int heightPixels;
    
    final private WindowManager windowService;
    final private WindowManager.LayoutParams params;
    final private LayoutInflater layoutInflater;
    
    final private View shopping_cart;
    final private CustomImageView iv_shopping_cart;
    
    /**
     * True after show has added the button to the window manager; hide clears it.
     */
    boolean isShow = false;
    
    /**
     * Everything here is built from the Context of the first getInstance call; later calls with
     * other contexts reuse that one.
     */
    private ShoppingCartManager(final Context context) {
        
        windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        
        Display display = windowService.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        
        layoutInflater = LayoutInflater.from(context);
        shopping_cart = layoutInflater.inflate(R.layout.shopping_cart_button_layout, null, false);
        iv_shopping_cart = (CustomImageView) shopping_cart.findViewById(R.id.iv_shopping_cart);
        
        shopping_cart.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                LogUtils.i(TAG, "购物车被点击了！！！");
                
                Intent intent = new Intent(context, ShoppingCartActivity.class);
                // NO_HISTORY keeps the cart screen off the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
            }
        });
        
        shopping_cart.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    LogUtils.i(TAG, "按下了返回按钮！！！");
                    
                    break;

                default:
                    break;
                }
                // Returning false leaves every key event unconsumed, including Back, so it still
                // reaches normal handling.
                return false;
            }
        });
        
        // Drag listener; created but never attached to the view
        View.OnTouchListener testListener = new View.OnTouchListener() {
            
            private float sch;
            
            private float scw;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                int action = event.getAction();
                
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    sch = shopping_cart.getHeight();
                    scw = shopping_cart.getWidth();
                    
                    
                    break;
                    
                case MotionEvent.ACTION_MOVE:

                    // With gravity RIGHT|BOTTOM, x and y count from the right and bottom edges,
                    // and subtracting half the size centres the button under the finger. Example:
                    // on a screen 1080 pixels wide, a touch at raw X 800 with a button 100 pixels
                    // wide gives x = 1080 - 800 - 50 = 230.
                    params.x = (int) (widthPixels - event.getRawX() - (scw / 2));
                    params.y = (int) (heightPixels - event.getRawY() - (sch / 2));

                    windowService.updateViewLayout(shopping_cart, params);

                    break;
                    
                default:
                    break;
                }
                return false;
            }
            
        };
        
        params = new WindowManager.LayoutParams();
        // A sub-panel window needs its parent window's token, which is why show requires one and
        // sets it before addView.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        // The window is not focusable, so key input keeps going to the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // The margins are fractions of the screen size. On a 1080x1920 display the button sits
        // about 108 pixels from the right edge and 288 from the bottom.
        params.verticalMargin = 0.15f;
        params.horizontalMargin = 0.1f;
    }
    
    public static ShoppingCartManager getInstance(Context context) {
        
        // The check runs twice. The test outside the lock skips locking once the instance exists;
        // the test inside stops a thread that waited on the lock from building a second instance.
        if (instance == null) {
            try {
                lock.lock();
                
                if (instance == null) {
                    
                    instance = new ShoppingCartManager(context);
                }
            } finally {
                
                lock.unlock();
            }
        }
        return instance;
    }
    
    public void show(IBinder token) {
        
        if (token == null) {
            LogUtils.w(TAG, "传入的token是空的！！");
            return;
        }
        
        // WindowManager rejects adding the same view twice, so a repeat call only logs and
        // returns.
        if (isShow) {
            LogUtils.w(TAG, "购物车已经显示了，因此不能重复显示！！！");
            return;
        }
        
        params.token = token;
        
        windowService.addView(shopping_cart, params);
        
        isShow = true;
    }
    
    public void hide() {
        
        // isAttachedToWindow exists from KitKat on and shows whether the button is really
        // attached, for example after its parent window has gone. Older versions rely on isShow
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            
            if (shopping_cart.isAttachedToWindow()) {
                windowService.removeView(shopping_cart);
                
                isShow = false;
            } else {
                
                isShow = false;
            }
        } else {

            if (isShow) {
                windowService.removeView(shopping_cart);
                
                isShow = false;
            }
        }
    }
    
    public void setCommodityNumber(String number) {

        // A non-numeric string makes Integer.valueOf throw NumberFormatException. Counts above 99
        // show as "99+": "150" becomes "99+", while "7" is shown as is.
        int num = Integer.valueOf(number);
        
        String number2show = num > 99 ? "99+" : number;
        
        iv_shopping_cart.setNumberString(number2show);
        
        // invalidate makes the custom view redraw with the new text.
        iv_shopping_cart.invalidate();
    }

}
