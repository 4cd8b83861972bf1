/*
 * Callers such as UpdateApp check Success before parsing Content with Gson. CommentUtil parses
 * Content without that check.
 */
package com.evrotia.bookv4.been;

/**
 * @类名：Result
 * @功能描述：一般访问服务器，都需要返回一个Result类的实体，这里就是统一的结果类型 Success：boolean类型，访问服务器的结果
 *                     ErrorMsg：String类型，访问服务器之后的返回信息，可以传递一些必要的信息
 *                     Content：String类型，传递的具体实体，用gson进行解析
 */
public class Result {
	public boolean Success;
	public String ErrorMsg;
	public String Content;

}
