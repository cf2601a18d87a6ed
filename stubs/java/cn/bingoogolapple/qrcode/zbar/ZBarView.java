// Stand-in for the BGA QR-code scanner (cn.bingoogolapple.qrcode): the ZBar scanner view.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

	public ZBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
