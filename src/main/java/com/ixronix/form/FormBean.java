/*
 * Holds one form's definition: an optional local H5 page or URL, its buttons, its text fields such
 * as title and content, and its input and file lists. Nothing here is validated except localH5 and
 * src.
 */
package com.ixronix.form;

import java.util.ArrayList;

public class FormBean {
   /**
    * localH5 and src start as "", and their setters map null or "" to "", so their getters never
    * return null. All other fields start as null.
    */
   private String localH5 = ""; // 本地H5
   private String src = ""; // 网址
   
   /**
    * None of the lists are created here. Each getter returns null until its setter is called, and
    * the setter keeps the caller's list itself, not a copy.
    */
   private ArrayList<FormButtonBean> buttonlist; // 按钮列表
   private String cando; // 可操作按钮
   private String title; // 标题
   private String comment; // 内容
   private String uplinkcode; // 上行命令
   private String tzlx; // 通讯类型
   private String position; // 目标坐标
   private String action; // 目标动作
   
   private ArrayList<InputBean> inputlist;
   private ArrayList<FilesBean> fileslist;

   public String getLocalH5() {
      return localH5;
   }

   public void setLocalH5(String localH5) {
      // A null or empty argument resets the field to "" rather than storing null.
      if(localH5!=null && !localH5.equals("")){
         this.localH5 = localH5;
      }else{
         this.localH5="";
      }
   }

   public String getSrc() {
      return src;
   }

   public void setSrc(String src) {
      if(src!=null && !src.equals("")){
         this.src = src;
      }else{
         this.src="";
      }
   }

   public ArrayList<FormButtonBean> getButtonlist() {
      return buttonlist;
   }

   public void setButtonlist(ArrayList<FormButtonBean> buttonlist) {
      this.buttonlist = buttonlist;
   }

   public String getCando() {
      return cando;
   }

   public void setCando(String cando) {
      this.cando = cando;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }
   public String getComment() {
      return comment;
   }

   public void setComment(String comment) {
      this.comment = comment;
   }


   public String getUplinkcode() {
      return uplinkcode;
   }

   public void setUplinkcode(String uplinkcode) {
      this.uplinkcode = uplinkcode;
   }

   public String getTzlx() {
      return tzlx;
   }

   public void setTzlx(String tzlx) {
      this.tzlx = tzlx;
   }

   public String getPosition() {
      return position;
   }

   public void setPosition(String position) {
      this.position = position;
   }

   public String getAction() {
      return action;
   }

   public void setAction(String action) {
      this.action = action;
   }
   
   public ArrayList<InputBean> getInputlist() {
      return inputlist;
   }

   public void setInputlist(ArrayList<InputBean> inputlist) {
      this.inputlist = inputlist;
   }

   public ArrayList<FilesBean> getFileslist() {
      return fileslist;
   }

   public void setFileslist(ArrayList<FilesBean> fileslist) {
      this.fileslist = fileslist;
   }   
}
