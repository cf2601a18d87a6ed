// Stand-in for the BGA QR-code scanner (cn.bingoogolapple.qrcode): a plain view with no camera.
// Opening the camera reports the error to the delegate; a scan result reaches the app only
// through the delegate's onScanQRCodeSuccess.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeView extends View {

	private Delegate delegate;

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResultHandler(Delegate delegate) {
		this.delegate = delegate;
	}

	public void startCamera() {
		delegate.onScanQRCodeOpenCameraError();
	}

	public void startSpot() {
	}

	public void stopCamera() {
	}

	public interface Delegate {

		void onScanQRCodeSuccess(String result);

		void onScanQRCodeOpenCameraError();
	}
}
