package com.ixronix.comment;

/**
 * 评论列表加载器
 *
 */
public class CommentLoader {
}
