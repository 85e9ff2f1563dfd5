/*
 * A dialog with a title, one EditText and two clickable labels. The layout is inflated in the
 * constructor, so the setters work before show(). onCreate then installs that same view. Button
 * taps are forwarded to listeners registered through the chainable setters.
 */
package com.ixronix.form;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

public class InputDialog extends Dialog {
   private String key;
   private Context context;
   private TextView tv_title, tv_negative, tv_positive;
   private EditText et_input;
   private OnInputNegativeListener onnegative;
   private OnInputPositiveListener onpositive;
   private View v;
   
   public InputDialog(Context context) {
      super(context);
      // Inflating here rather than in onCreate lets callers set the title, text and labels before
      // the dialog is shown.
      v = LayoutInflater.from(context).inflate(R.layout.input_dialog_view,null);
      initView(v);
   }
   
   public InputDialog(Context context, String key) {
      super(context);
      this.key = key;
      v = LayoutInflater.from(context).inflate(R.layout.input_dialog_view,null);
      initView(v);
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Window features must be requested before any content view is set, so this runs before
      // setContentView below.
      requestWindowFeature(Window.FEATURE_NO_TITLE);    
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
      super.onCreate(savedInstanceState);
      setContentView(v);
      
   }
   
   public void setTitle(String title){
      // The concatenation turns a null title into the text "null" rather than clearing it.
      tv_title.setText(""+title);
   }
   
   public void setInputType(int type){
      // Takes android.text.InputType flags, for example to switch the field to numbers or a
      // password.
      et_input.setInputType(type);
   }
   
   public String getInput(){
      return et_input.getText().toString();
   }
   
   public void setInput(String msg){
      et_input.setText(msg);
   }
   
   public void setNegativeMsg(String msg){
      tv_negative.setText(msg);
   }
   
   public void setPositiveMst(String msg){
      tv_positive.setText(msg);
   }
   
   private void initView(View v) {
      tv_title = (TextView) v.findViewById(R.id.tv_title);
      tv_negative = (TextView) v.findViewById(R.id.tv_negative);
      tv_positive = (TextView) v.findViewById(R.id.tv_positive);
      et_input = (EditText) v.findViewById(R.id.et_input);
      
      tv_negative.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Only forwards the tap; nothing here dismisses the dialog.
            onnegative.click();
         }
      });
      
      tv_positive.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onpositive.click();
         }
      });
   }
   
   public InputDialog setOnInputPositiveListener(OnInputPositiveListener l){
      // A null listener is ignored, and the one set earlier is kept.
      if(l!=null){
         onpositive = l;
      }
      // Returns the dialog so both listener setters can be chained.
      return this;
   }
   
   public InputDialog setOnInputNegativeListener(OnInputNegativeListener l){
      if(l!=null){
         onnegative = l;
      }
      return this;      
   }
   
   public interface OnInputNegativeListener{
      public void click();
   }
   
   public interface OnInputPositiveListener{
      public void click();
   }
}
