/*
 * A progress dialog with the iphone_progress_dialog style and the lewan_myprogressbar layout that
 * ignores touches outside it; both pay activities show it while they wait.
 */
package com.CalteVik.pay.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.CalteVik.pay.R;

public class MyProgersssDialog extends Dialog {

	public MyProgersssDialog(Context context) {
		super(context, R.style.iphone_progress_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lewan_myprogressbar);
		setCanceledOnTouchOutside(false);
	}

}
