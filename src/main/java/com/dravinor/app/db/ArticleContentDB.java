/*
 * Plain holder of an article's fields, all kept as strings: title, byline, picture, body, counters
 * and key. Because every field is a String, the FinalDb stub makes each one a column of the table
 * for this class. Gson fills the same fields from the server's JSON through ArticleContentDao, so
 * a numeric JSON value such as click 7 arrives as the string "7".
 */
package com.dravinor.app.db;

public class ArticleContentDB {

	private String title;
	private String author;
	private String source;
	private String indexpic;
	private String content;
	private String createtime;
	private String click;
	private String desc;
	private String key;
	private String comment;

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getIndexpic() { return indexpic; }
	public void setIndexpic(String indexpic) { this.indexpic = indexpic; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreatetime() { return createtime; }
	public void setCreatetime(String createtime) { this.createtime = createtime; }
	public String getClick() { return click; }
	public void setClick(String click) { this.click = click; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
}
