package com.ixronix.skin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;

import java.io.File;

/**
 * Skin choice: the app's own look, or one of the season skin packages (dh/skin/<name>.apk on the
 * storage). The choice is kept in SkinConfig and applied to the open screens.
 */
public class SkinActivity extends Activity implements View.OnClickListener {
	private static final int[] IDS = { R.id.tv_skin1, R.id.tv_skin2, R.id.tv_skin3, R.id.tv_skin4, R.id.tv_skin5 };
	private static final String[] NAMES = { "", "chun", "xia", "qiu", "dong" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_activity);
		for (int id : IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
			return;
		}
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] != v.getId()) {
				continue;
			}
			final String path = i == 0 ? "" : Environment.getExternalStorageDirectory() + "/dh/skin/" + NAMES[i] + ".apk";
			if (i > 0 && !new File(path).exists()) {
				Toast.makeText(this, "皮肤包不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			SkinConfig.getInstance(this).setSkinResourcePath(path);
			SkinPackageManager.getInstance(this).loadSkinAsync(path, new SkinPackageManager.LoadSkinCallBack() {
				public void onLoaded(boolean success) {
					Toast.makeText(SkinActivity.this, path.length() == 0 || success ? "换肤成功" : "换肤失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
