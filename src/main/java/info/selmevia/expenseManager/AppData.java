package info.selmevia.expenseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The public-holiday regions, also known as LunarCalendar.holidays. Each entry keeps its region
 * code (the asset name's part after the year) in account, its holiday index in amount, and its
 * name in English (title), simplified Chinese (category), traditional Chinese (note) and Japanese
 * (date), as the region picker reads them. Indexes 1 to 6 are the regions the cheque writer
 * knows; the regions with regional holidays ('#') take the indexes that
 * AppPreferences.isSpecialHolidayIndex names.
 */
public class AppData {
    public static List<TransactionData> holidayRegionList = new ArrayList<>();

    static {
        addRegion("hk", 1, "Hong Kong", "香港", "香港", "香港");
        addRegion("tw", 2, "Taiwan", "台湾", "台灣", "台湾");
        addRegion("cn", 3, "China", "中国大陆", "中國大陸", "中国");
        addRegion("sg", 5, "Singapore", "新加坡", "新加坡", "シンガポール");
        addRegion("my", 6, "Malaysia", "马来西亚", "馬來西亞", "マレーシア");
        addRegion("jp", 7, "Japan", "日本", "日本", "日本");
        addRegion("kr", 8, "South Korea", "韩国", "韓國", "韓国");
        addRegion("th", 9, "Thailand", "泰国", "泰國", "タイ");
        addRegion("ph", 10, "Philippines", "菲律宾", "菲律賓", "フィリピン");
        addRegion("in", 11, "India", "印度", "印度", "インド");
        addRegion("us", 12, "United States", "美国", "美國", "アメリカ");
        addRegion("ca", 41, "Canada", "加拿大", "加拿大", "カナダ");
        addRegion("uk1", 13, "UK - England and Wales", "英国 - 英格兰及威尔士", "英國 - 英格蘭及威爾斯", "イギリス - イングランド・ウェールズ");
        addRegion("uk2", 14, "UK - Scotland", "英国 - 苏格兰", "英國 - 蘇格蘭", "イギリス - スコットランド");
        addRegion("uk3", 16, "UK - Northern Ireland", "英国 - 北爱尔兰", "英國 - 北愛爾蘭", "イギリス - 北アイルランド");
        addRegion("ir", 17, "Ireland", "爱尔兰", "愛爾蘭", "アイルランド");
        addRegion("au_atc", 18, "Australia - ACT", "澳大利亚 - 首都领地", "澳洲 - 首都領地", "オーストラリア - 首都特別地域");
        addRegion("au_nws", 19, "Australia - New South Wales", "澳大利亚 - 新南威尔士", "澳洲 - 新南威爾斯", "オーストラリア - ニューサウスウェールズ");
        addRegion("au_nt", 21, "Australia - Northern Territory", "澳大利亚 - 北领地", "澳洲 - 北領地", "オーストラリア - 北部準州");
        addRegion("au_ql", 22, "Australia - Queensland", "澳大利亚 - 昆士兰", "澳洲 - 昆士蘭", "オーストラリア - クイーンズランド");
        addRegion("au_sa", 23, "Australia - South Australia", "澳大利亚 - 南澳大利亚", "澳洲 - 南澳", "オーストラリア - 南オーストラリア");
        addRegion("au_tas", 24, "Australia - Tasmania", "澳大利亚 - 塔斯马尼亚", "澳洲 - 塔斯曼尼亞", "オーストラリア - タスマニア");
        addRegion("au_vic", 25, "Australia - Victoria", "澳大利亚 - 维多利亚", "澳洲 - 維多利亞", "オーストラリア - ビクトリア");
        addRegion("au_wa", 26, "Australia - Western Australia", "澳大利亚 - 西澳大利亚", "澳洲 - 西澳", "オーストラリア - 西オーストラリア");
        addRegion("nz", 27, "New Zealand", "新西兰", "紐西蘭", "ニュージーランド");
        addRegion("za", 28, "South Africa", "南非", "南非", "南アフリカ");
        addRegion("de", 15, "Germany", "德国", "德國", "ドイツ");
        addRegion("at", 29, "Austria", "奥地利", "奧地利", "オーストリア");
        addRegion("be", 30, "Belgium", "比利时", "比利時", "ベルギー");
        addRegion("nl", 31, "Netherlands", "荷兰", "荷蘭", "オランダ");
        addRegion("fr", 32, "France", "法国", "法國", "フランス");
        addRegion("it", 33, "Italy", "意大利", "意大利", "イタリア");
        addRegion("es", 20, "Spain", "西班牙", "西班牙", "スペイン");
        addRegion("dk", 34, "Denmark", "丹麦", "丹麥", "デンマーク");
        addRegion("fi", 35, "Finland", "芬兰", "芬蘭", "フィンランド");
        addRegion("no", 36, "Norway", "挪威", "挪威", "ノルウェー");
        addRegion("se", 37, "Sweden", "瑞典", "瑞典", "スウェーデン");
        addRegion("ru", 38, "Russia", "俄罗斯", "俄羅斯", "ロシア");
        addRegion("ma", 39, "Morocco", "摩洛哥", "摩洛哥", "モロッコ");
    }

    private static void addRegion(String code, int index, String en, String zhCn, String zhHk, String ja) {
        TransactionData region = new TransactionData();
        region.account = code;
        region.amount = index;
        region.title = en;
        region.category = zhCn;
        region.note = zhHk;
        region.date = ja;
        holidayRegionList.add(region);
    }
}
