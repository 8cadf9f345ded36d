/*
 * Lets the user type a package name and shows the MD5 fingerprint of that installed app's first
 * signing certificate as lowercase hex, with a button that copies the shown result to the
 * clipboard. Pressing the sign button runs getRawSignatureStr, which gets the signatures from
 * getRawSignature, digests the first one in getSignValidString and hex-encodes it in toHexString.
 * getRawSignature also sets shared view state: a failed lookup shows errorTv and hides copyBtn,
 * and a successful one does the reverse.
 */
package com.alipay.share.signature;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends AppCompatActivity {

	private EditText nameEt;
	private Button signBtn;
	private TextView resultTv;
	private TextView errorTv;
	private Button copyBtn;
	private TextView noticeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		nameEt = findViewById(R.id.nameEt);
		signBtn = findViewById(R.id.signBtn);
		resultTv = findViewById(R.id.resultTv);
		errorTv = findViewById(R.id.errorTv);
		copyBtn = findViewById(R.id.copyBtn);
		noticeTv = findViewById(R.id.noticeTv);

		signBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String itemText = nameEt.getText().toString();
				String sign =  getRawSignatureStr(itemText);
				resultTv.setText(sign);
			}
		});

		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies whatever resultTv currently shows, trimmed, not a fresh lookup of the
				// typed name.
				String content = resultTv.getText().toString().trim();
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setText(content);
				Toast.makeText(MainActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取签名串
	 * @param packageName 包名
	 * @return 签名串
	 */
	private String getRawSignatureStr(String packageName) {
		// 指定包名应用的签名信息
		Signature[] sigs = getRawSignature(this, packageName);
		try {
			// Only the first signature is digested; if the lookup failed, sigs is null, so
			// indexing it throws and the catch returns null instead.
			return getSignValidString(sigs[0].toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获签名信息
	 * @param context 上下文
	 * @param targetPackageName 包名
	 * @return 签名信息
	 */
	private Signature[] getRawSignature(Context context, String targetPackageName) {
		// A null or empty name is rejected before any PackageManager query runs.
		if (targetPackageName == null || targetPackageName.length() == 0) {
			errorTv.setText("获取签名失败，包名为空");
			errorTv.setVisibility(View.VISIBLE);
			copyBtn.setVisibility(View.GONE);
			return null;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			// GET_SIGNATURES makes the returned PackageInfo carry the signatures array; an unknown
			// package throws NameNotFoundException instead.
			packageInfo = pm.getPackageInfo(targetPackageName, PackageManager.GET_SIGNATURES);
			if (packageInfo == null) {
				errorTv.setText("信息为空, 包名 = " + targetPackageName);
				errorTv.setVisibility(View.VISIBLE);
				copyBtn.setVisibility(View.GONE);
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			errorTv.setText("包名没有找到...");
			errorTv.setVisibility(View.VISIBLE);
			copyBtn.setVisibility(View.GONE);
			return null;
		}
		// Reaching here means the lookup succeeded, so an error left from an earlier attempt is
		// hidden and copying is enabled again.
		errorTv.setVisibility(View.INVISIBLE);
		copyBtn.setVisibility(View.VISIBLE);
		return packageInfo.signatures;
	}

	/**
	 * 计算签名的 MD5 摘要
	 * @param raw 签名信息二进制流
	 * @return 签名串
	 * @throws NoSuchAlgorithmException 不支持 MD5 算法
	 */
	private static String getSignValidString(byte[] raw) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(raw);
		// An MD5 digest is 16 bytes, so the hex string is always 32 characters.
		byte[] fingerprint = messageDigest.digest();
		return toHexString(fingerprint);
	}

	/**
	 * 转换为十六进制字符串
	 * @param keyBuffer 签名二进制流
	 * @return 字符串
	 */
	private static String toHexString(byte[] keyBuffer) {
		if (keyBuffer == null)
			return null;
		StringBuilder buffer = new StringBuilder(keyBuffer.length * 2);
		for (int i = 0; i < keyBuffer.length; ++i) {
			// Masking with 0xff maps a signed byte to 0..255, so byte -1 becomes 255 and prints as
			// "ff" rather than "-1".
			String radix16 = Integer.toString(keyBuffer[i] & 0xff, 16);
			// Values below 16 get a leading zero, so 10 becomes "0a" and every byte takes exactly
			// two characters.
			if (radix16.length() == 1)
				buffer.append("0");
			buffer.append(radix16);
		}
		return buffer.toString();
	}
}
