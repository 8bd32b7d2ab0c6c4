/*
 * Full-screen portrait activity that shows one ad from FlickrHelper.arrayAdInterstitial, chosen by
 * the "pos" int extra. It fills the text views from that item and loads its image link with Glide
 * into a view sized to the screen width. It then picks a rating image. Both buttons finish the
 * activity; install also opens the store page for the ad's package.
 */
package com.eldalia.wallpaperspro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldalia.util.Utils;

public class InterAdsActivity extends AppCompatActivity{
	
	//index of the shown ad in FlickrHelper.arrayAdInterstitial
	private int POS = 0;
	
    private ImageButton btnCloseInter;
	private ImageView imageViewInter;
	private TextView tvTitle;
	private TextView tvDescription;
	private Button btnInstall;
	private ImageView imgRate;
	private TextView tvDownload;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    // requestWindowFeature must come before setContentView, or the framework throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    Window window = getWindow();
	    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    getSupportActionBar().hide();
		setContentView(R.layout.layout_interad);
		
		// The intent must carry extras, and "pos" must be a valid index into the list, or the get
		// calls below throw. A missing "pos" key reads as 0.
		POS = getIntent().getExtras().getInt("pos");

	    btnCloseInter = (ImageButton)findViewById(R.id.layout_interstitial_btnclose);
	    imageViewInter = (ImageView)findViewById(R.id.layout_interstitial_img);
	    tvTitle = (TextView)findViewById(R.id.layout_interstitial_title);
	    tvDescription=(TextView)findViewById(R.id.layout_interstitial_des);
	    btnInstall = (Button)findViewById(R.id.layout_interstitial_btninstall);
	    imgRate = (ImageView)findViewById(R.id.layout_interstitial_imgrate);
	    tvDownload = (TextView)findViewById(R.id.layout_interstitial_download);
	    
	    tvTitle.setText(FlickrHelper.arrayAdInterstitial.get(POS).getTitle());
	    tvDescription.setText(FlickrHelper.arrayAdInterstitial.get(POS).getDescription());
	    tvDownload.setText(FlickrHelper.arrayAdInterstitial.get(POS).getDownloadAd());
	    
	    btnCloseInter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				InterAdsActivity.this.finish();
			}
		});
	    
	    //set ratio on screen for imageview
	    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.WIDTH_SCREEN,Utils.WIDTH_SCREEN*438/720);
	    // Keeps a 720:438 ratio across the full screen width, so a width of 1080 gives a height of
	    // 1080*438/720 = 657.
	    imageViewInter.setLayoutParams(layoutParams);

		Glide.with(this).load(FlickrHelper.arrayAdInterstitial.get(POS).getLink()).into(imageViewInter);
	    
	    // A rating outside 8, 9 and 10 leaves the rating image without a background.
	    switch (FlickrHelper.arrayAdInterstitial.get(POS).getRateAd()) {
		case 8:
			imgRate.setBackgroundResource(R.drawable.rate__);
			break;

		case 9:
			imgRate.setBackgroundResource(R.drawable.rate_);
			break;
		case 10:
			imgRate.setBackgroundResource(R.drawable.rates);
			break;
		default:
			break;
		}

	    btnInstall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// finish only schedules the close, so the startActivity calls below still run from
				// this activity.
				InterAdsActivity.this.finish();
				try {
			    	// The market: scheme opens a store app. If no app handles it,
			    	// ActivityNotFoundException is thrown and the same package opens through the
			    	// https store URL instead.
			    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+FlickrHelper.arrayAdInterstitial.get(POS).getPackage())));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+FlickrHelper.arrayAdInterstitial.get(POS).getPackage())));
				}
			}
		});
	}

}
