/*
 * Supplies hard-coded sample car brands, each a Composer of a Chinese name and a three-digit code
 * string, grouped under the letters A to Z. getOneSection rebuilds the whole table on every call
 * and returns one letter's group. getAllData collects all 26 groups, and getFlattenedData joins
 * only the A to D groups into one list. getRows pages that flat list five at a time, pausing on
 * later pages to imitate a slow load.
 */
package cn.ixlenia.app.widget.car.type;

import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FactoryData {
	
	public static final String TAG = FactoryData.class.getSimpleName();
	
	/**
	 * Calls getOneSection for indexes 0 to 25, so the result holds one pair per letter in
	 * alphabetical order, with empty lists for E, I, U and V; each call rebuilds the full table.
	 */
	public static List<Pair<String, List<Composer>>> getAllData() {
		List<Pair<String, List<Composer>>> result = new ArrayList<Pair<String, List<Composer>>>();
		for(int i = 0; i < 26; i++){
			result.add(getOneSection(i));
		}
		return result;
	}
	
	/**
	 * Only sections 0 to 3 (A, B, C, D) are joined, giving 3 + 14 + 3 + 6 = 26 brands; the paging
	 * in getRows works over this size.
	 */
	public static List<Composer> getFlattenedData() {
		List<Composer> result = new ArrayList<Composer>();
		for(int i = 0; i < 4; i++){
			result.addAll(getOneSection(i).second);
		}
		return result;
	}
	
	/**
	 * Returns whether another page exists, together with the brands for a 1-based page of five.
	 * Page 1 always reports true. With 26 brands, page 2 gives items 5 to 9 and true because 10 <
	 * 26, and page 6 gives only item 25 and false because 30 is not below 26. Page 7 or page 0
	 * pushes start outside the list, and subList throws IndexOutOfBoundsException.
	 */
	public static Pair<Boolean, List<Composer>> getRows(int page){
		List<Composer> list = getFlattenedData();
		boolean loadEnable = true;
		if (page == 1) {
			list = list.subList(0, 5);
		} else{
			// Blocks the calling thread for two seconds on every page after the first; on the main
			// thread this would freeze the UI for that time.
			SystemClock.sleep(2000);
			loadEnable = page*5<list.size();
			int start = (page-1)*5;
			// Clamps the end so the last page can hold fewer than five items.
			int end = Math.min(page*5, list.size());
			list = list.subList(start, end);
		}
		Pair<Boolean, List<Composer>> result = new Pair<Boolean, List<Composer>>(loadEnable, list);
		return result;
	}
	
	/**
	 * Valid sections are 0 to 25, matching sectionTitles; any other index throws
	 * ArrayIndexOutOfBoundsException. Arrays.asList gives a fixed-size list backed by the freshly
	 * built array.
	 */
	public static Pair<String, List<Composer>> getOneSection(int section){
		String[] sectionTitles = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
		
		// Rows follow the order of sectionTitles, one row per letter. Letters without brands keep
		// an empty row so the indexes stay aligned.
		Composer[][] countries = {
			{new Composer("阿尔法?罗密欧","078"),//A
			 new Composer("奥迪","001"),
			 new Composer("阿斯顿马丁", "056")},
			{new Composer("巴博斯","118"),//B
			 new Composer("宝马","002"),
			 new Composer("保时捷","052"),
			 new Composer("北汽集团","088"),
			 new Composer("北汽制造","123"),
			 new Composer("奔驰","003"),
			 new Composer("奔腾","105"),
			 new Composer("本田","017"),
			 new Composer("标致","005"),
			 new Composer("宝骏","109"),
			 new Composer("别克","013"),
			 new Composer("宾利","057"),
			 new Composer("比亚迪","027"),
			 new Composer("布加迪","058")},
            {new Composer("长安","029"),//C
			 new Composer("长城","030"),
			 new Composer("昌河","028")},
            {new Composer("道奇","011"),//D
			 new Composer("大众","004"),
			 new Composer("东风","033"),
			 new Composer("东风风神","090"),
			 new Composer("东南","034"),
			 new Composer("DS","124")},
            {},//E
			{new Composer("法拉利","059"),//F
			 new Composer("菲亚特","006"),
			 new Composer("丰田","018"),
			 new Composer("福迪","116"),
			 new Composer("福特","010"),
			 new Composer("福田","076")},
			{new Composer("GMC","104"),//G
			 new Composer("光冈","111"),
			 new Composer("广汽","103"),
			 new Composer("广汽长丰","031"),
			 new Composer("广汽吉奥","092"),
			 new Composer("观致","119")},
			{new Composer("哈飞","037"),//H
			 new Composer("海马","038"),
			 new Composer("悍马","068"),
			 new Composer("红旗","106"),
			 new Composer("黄海","091"),
			 new Composer("华普","042"),
			 new Composer("华泰","080")},
			{},//I
			{new Composer("Jeep","077"),//J
			 new Composer("江淮","044"),
			 new Composer("江铃","079"),
			 new Composer("捷豹","060"),
			 new Composer("吉利帝豪","095"),
			 new Composer("吉利全球鹰","096"),
			 new Composer("吉利英伦","094"),
			 new Composer("金杯","039")},
			{new Composer("凯迪拉克","069"),//K
			 new Composer("克莱斯勒","012"),
			 new Composer("柯尼塞格","121")},
			{new Composer("兰博基尼","061"),//L
			 new Composer("劳斯莱斯","062"),
			 new Composer("雷克萨斯","071"),
			 new Composer("雷诺","063"),
			 new Composer("莲花汽车","108"),
			 new Composer("力帆","040"),
			 new Composer("铃木","019"),
			 new Composer("理念","112"),
			 new Composer("林肯","070"),
			 new Composer("陆风","045"),
			 new Composer("路虎","065"),
			 new Composer("路特斯","024")},
			{new Composer("迈巴赫","053"),//M
			 new Composer("迈凯轮","126"),
			 new Composer("玛莎拉蒂","066"),
			 new Composer("马自达","014"),
			 new Composer("MG","015"),
			 new Composer("MINI","054")},
			{new Composer("纳智捷","113")},//N
			{new Composer("欧宝","055"),//O
			 new Composer("讴歌","072"),
			 new Composer("欧朗","117")},
            {new Composer("帕加尼","084")},//P
			{new Composer("启辰","114"),//Q
			 new Composer("奇瑞","025"),
			 new Composer("起亚","022")},
			{new Composer("日产","020"),//R
			 new Composer("荣威","046"),
			 new Composer("瑞麒","097")},
			{new Composer("萨博","067"),//S
			 new Composer("三菱","021"),
			 new Composer("世爵","087"),
			 new Composer("双环","047"),
			 new Composer("双龙","075"),
			 new Composer("斯巴鲁","073"),
			 new Composer("四川汽车","115"),
			 new Composer("斯柯达","007"),
			 new Composer("思铭","120"),
			 new Composer("smart","083"),
			 new Composer("SPIRRA","110")},
			{new Composer("腾势","122")},//T
			{},//U
			{},//V
			{new Composer("威麟","098"),//W
			 new Composer("沃尔沃","009"),
			 new Composer("五菱","082")},
			{new Composer("夏利","107"),//X
			 new Composer("现代","023"),
			 new Composer("西雅特","086"),
			 new Composer("雪佛兰","016"),
			 new Composer("雪铁龙","008")},
			{new Composer("英菲尼迪","074"),//Y
			 new Composer("一汽","050"),
			 new Composer("永源","035")},
			{new Composer("中华","041"),//Z
			 new Composer("众泰","051"),
			 new Composer("中兴汽车","093")}
		};
		
		return new Pair<String, List<Composer>> (sectionTitles[section],Arrays.asList(countries[section]));
	}
	

}
