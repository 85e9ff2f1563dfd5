package com.ixronix.zzshot;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.*; import org.robolectric.annotation.*; import android.graphics.*; import android.view.*; import android.content.Intent;
import com.ixronix.ContactsPlus.*;
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers="w360dp-h640dp-xhdpi")
public class ShotTmpTest {
  static void shot(android.app.Activity a, String f) throws Exception { org.robolectric.shadows.ShadowLooper.idleMainLooper(); View v=a.getWindow().getDecorView(); Bitmap b=Bitmap.createBitmap(v.getWidth(),v.getHeight(),Bitmap.Config.ARGB_8888); v.draw(new Canvas(b));
   try(java.io.FileOutputStream o=new java.io.FileOutputStream(f)){ b.compress(Bitmap.CompressFormat.PNG,100,o);} }
  @Test public void shot() throws Exception {
   Directory.login(RuntimeEnvironment.getApplication()); Directory.download(RuntimeEnvironment.getApplication());
   ContactsNewActivity a=Robolectric.buildActivity(ContactsNewActivity.class).setup().get(); Thread.sleep(500); shot(a,"/tmp/ct/tab.png");
   a.findViewById(com.ixronix.dhjgjt.R.id.iv_all).performClick(); Thread.sleep(1500); shot(a,"/tmp/ct/all.png");
   NewMoCall c=Robolectric.buildActivity(NewMoCall.class,new Intent(a,NewMoCall.class).putExtra("name","李娜").putExtra("number","6002")).setup().get(); Thread.sleep(500); shot(c,"/tmp/ct/card.png");
   com.ixronix.T9.T9 t=Robolectric.buildActivity(com.ixronix.T9.T9.class).setup().get(); t.findViewById(com.ixronix.dhjgjt.R.id.dialNum9).performClick(); shot(t,"/tmp/ct/t9.png");
  }
}
