package cn.ixlenia.app.entities;

import java.util.List;

/**
 * Holds a list of news strings and two business counts.
 */
public class IndexAddition {
	public List<String> news;
	public int bussinessCount;// 产品商家总数
	public int pBussinessCount;
}
