/*
 * Plain holder for a post's id, text, time and counters, with no Gson exposure marks.
 */
package cn.ixlenia.app.entities;

public class WeiboNew {
	public int id;
	public String content;
	public String createdAt;
	public int commentsCount;// 评论数
	public int repostsCount;// 转发数
}
