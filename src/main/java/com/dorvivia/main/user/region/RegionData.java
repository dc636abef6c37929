/*
 * Supplies a fixed table of regions. Each call to getRegions on the single INSTANCE builds a fresh
 * ArrayList of BeanRegion objects from literal values. Entries are grouped by an index letter and
 * ordered by their uppercase pinyin spelling, and each also carries a calling code held as text.
 * No state is kept between calls, so there is no required call order and every caller gets its own
 * list to sort, filter or change.
 */
package com.dorvivia.main.user.region;

import com.dorvivia.main.bean.BeanRegion;

import java.util.ArrayList;

/**
 * Final with a private constructor, so it cannot be subclassed or instantiated from outside and
 * all access goes through INSTANCE.
 */
public final class RegionData {

    /**
     * Created eagerly when the class is initialised. The object has no fields, so what getRegions
     * returns does not depend on which reference or thread calls it.
     */
    public static final RegionData INSTANCE = new RegionData();

    /**
     * Private so that INSTANCE stays the only object of this type.
     */
    private RegionData(){}

    // Each entry: display name, index letter, pinyin, calling code
    public final ArrayList<BeanRegion> getRegions() {
        // Builds a new list of 192 entries on every call. Callers may sort, filter or remove from
        // their copy without affecting later calls, but each call pays for the full set of
        // allocations. Cache the result if it is read often.
        ArrayList<BeanRegion> regionList = new ArrayList<>();
        // Entries are in ascending order of the pinyin field, and each index letter equals that
        // field's first character, so entries sharing a letter sit together. For example,
        // AERBANIYA precedes AERJILIYA because the fourth characters compare B < J.
        regionList.add(new BeanRegion("阿尔巴尼亚",'A',  "AERBANIYA" ,"355"));
        regionList.add(new BeanRegion("阿尔及利亚",'A',  "AERJILIYA" ,"213"));
        regionList.add(new BeanRegion("阿富汗",'A',  "AFUHAN" ,"93"));
        regionList.add(new BeanRegion("阿根廷",'A',  "AGENTING" ,"54"));
        regionList.add(new BeanRegion("爱尔兰",'A',  "AIERLAN" ,"353"));
        regionList.add(new BeanRegion("埃及",'A',  "AIJI" ,"20"));
        regionList.add(new BeanRegion("埃塞俄比亚",'A',  "AISAIEBIYA" ,"251"));
        regionList.add(new BeanRegion("爱沙尼亚",'A',  "AISHANIYA" ,"372"));
        regionList.add(new BeanRegion("阿拉伯联合酋长国",'A',  "ALABOLIANHEQIUZHANGGUO" ,"971"));
        regionList.add(new BeanRegion("阿曼",'A',  "AMAN" ,"968"));
        regionList.add(new BeanRegion("安道尔共和国",'A',  "ANDAOERGONGHEGUO" ,"376"));
        regionList.add(new BeanRegion("安哥拉",'A',  "ANGELA" ,"244"));
        // Calling codes range from one to four digits, and some are prefixes of others. "1264"
        // here begins with the "1" used by two later entries, so matching a dialled number against
        // these codes by prefix finds both, and only the longer code singles out this entry.
        regionList.add(new BeanRegion("安圭拉岛",'A',  "ANGUILADAO" ,"1264"));
        regionList.add(new BeanRegion("安提瓜和巴布达",'A',  "ANTIGUAHEBABUDA" ,"1268"));
        regionList.add(new BeanRegion("澳大利亚",'A',  "AODALIYA" ,"61"));
        regionList.add(new BeanRegion("奥地利",'A',  "AODILI" ,"43"));
        regionList.add(new BeanRegion("澳门",'A',  "AOMEN" ,"853"));
        regionList.add(new BeanRegion("阿塞拜疆",'A',  "ASAIBAIJIANG" ,"994"));
        regionList.add(new BeanRegion("阿森松",'A',  "ASENSONG" ,"247"));
        // Letter groups are contiguous: the 19 'A' entries end just above, and each new group
        // starts where the first pinyin character changes, so group boundaries can be found from
        // list position alone.
        regionList.add(new BeanRegion("巴巴多斯",'B',  "BABADUOSI" ,"1246"));
        regionList.add(new BeanRegion("巴布亚新几内亚",'B',  "BABUYAXINJINEIYA" ,"675"));
        regionList.add(new BeanRegion("巴哈马",'B',  "BAHAMA" ,"1242"));
        regionList.add(new BeanRegion("白俄罗斯",'B',  "BAIELUOSI" ,"375"));
        regionList.add(new BeanRegion("百慕大群岛",'B',  "BAIMUDAQUNDAO" ,"1441"));
        regionList.add(new BeanRegion("巴基斯坦",'B',  "BAJISITAN" ,"92"));
        regionList.add(new BeanRegion("巴拉圭",'B',  "BALAGUI" ,"595"));
        regionList.add(new BeanRegion("巴勒斯坦",'B',  "BALESITAN" ,"970"));
        regionList.add(new BeanRegion("巴林",'B',  "BALIN" ,"973"));
        regionList.add(new BeanRegion("巴拿马",'B',  "BANAMA" ,"507"));
        regionList.add(new BeanRegion("保加利亚",'B',  "BAOJIALIYA" ,"359"));
        regionList.add(new BeanRegion("巴西",'B',  "BAXI" ,"55"));
        regionList.add(new BeanRegion("贝宁",'B',  "BEINING" ,"229"));
        regionList.add(new BeanRegion("比利时",'B',  "BILISHI" ,"32"));
        regionList.add(new BeanRegion("秘鲁",'B',  "BILU" ,"51"));
        regionList.add(new BeanRegion("冰岛",'B',  "BINGDAO" ,"354"));
        regionList.add(new BeanRegion("博茨瓦纳",'B',  "BOCIWANA" ,"267"));
        regionList.add(new BeanRegion("波多黎各",'B',  "BODUOLIGE" ,"1787"));
        regionList.add(new BeanRegion("波兰",'B',  "BOLAN",  "48"));
        regionList.add(new BeanRegion("玻利维亚",'B',  "BOLIWEIYA",  "591"));
        regionList.add(new BeanRegion("伯利兹",'B',  "BOLIZI",  "501"));
        regionList.add(new BeanRegion("布基纳法索",'B',  "BUJINAFASUO",  "226"));
        regionList.add(new BeanRegion("布隆迪",'B',  "BULONGDI",  "257"));
        // The 'C' group has only this entry. Letters I, O, Q, U and V have no entries at all, so
        // 21 distinct index letters occur.
        regionList.add(new BeanRegion("朝鲜",'C',  "CHAOXIAN",  "850"));
        regionList.add(new BeanRegion("丹麦",'D',  "DANMAI",  "45"));
        regionList.add(new BeanRegion("德国",'D',  "DEGUO",  "49"));
        // This pinyin carries a parenthesised suffix, so the field is not letters only.
        // "DONGSAMOYA(MEI)" still sorts between DEGUO and DUOGE, because the comparison is decided
        // at the second character (E < O < U).
        regionList.add(new BeanRegion("东萨摩亚(美)",'D',  "DONGSAMOYA(MEI)",  "1684"));
        regionList.add(new BeanRegion("多哥",'D',  "DUOGE",  "228"));
        regionList.add(new BeanRegion("多米尼加共和国",'D',  "DUOMINIJIAGONGHEGUO",  "1809"));
        regionList.add(new BeanRegion("厄瓜多尔",'E',  "EGUADUOER",  "593"));
        // Calling code "7" also appears on an 'H' entry further down, so the code alone does not
        // identify one entry. A first-match search by code in list order returns this 'E' entry.
        regionList.add(new BeanRegion("俄罗斯",'E',  "ELUOSI",  "7"));
        regionList.add(new BeanRegion("法国",'F',  "FAGUO",  "33"));
        regionList.add(new BeanRegion("法属波利尼西亚",'F',  "FASHUBOLINIXIYA",  "689"));
        regionList.add(new BeanRegion("法属圭亚那",'F',  "FASHUGUIYANA",  "594"));
        regionList.add(new BeanRegion("斐济",'F',  "FEIJI",  "679"));
        regionList.add(new BeanRegion("菲律宾",'F',  "FEILVBIN",  "63"));
        regionList.add(new BeanRegion("芬兰",'F',  "FENLAN",  "358"));
        regionList.add(new BeanRegion("冈比亚",'G',  "GANGBIYA",  "220"));
        regionList.add(new BeanRegion("刚果",'G',  "GANGGUO",  "242"));
        regionList.add(new BeanRegion("格林纳达",'G',  "GELINNADA",  "1473"));
        regionList.add(new BeanRegion("格鲁吉亚",'G',  "GELUJIYA",  "995"));
        regionList.add(new BeanRegion("哥伦比亚",'G',  "GELUNBIYA",  "57"));
        regionList.add(new BeanRegion("哥斯达黎加",'G',  "GESIDALIJIA",  "506"));
        regionList.add(new BeanRegion("关岛",'G',  "GUANDAO",  "1671"));
        regionList.add(new BeanRegion("古巴",'G',  "GUBA",  "53"));
        regionList.add(new BeanRegion("圭亚那",'G',  "GUIYANA",  "592"));
        regionList.add(new BeanRegion("海地",'H',  "HAIDI",  "509"));
        regionList.add(new BeanRegion("韩国",'H',  "HANGUO",  "82"));
        // This is the second entry with code "7", so a lookup that stops at the first match never
        // reaches it.
        regionList.add(new BeanRegion("哈萨克斯坦",'H',  "HASAKESITAN",  "7"));
        regionList.add(new BeanRegion("荷兰",'H',  "HELAN",  "31"));
        regionList.add(new BeanRegion("荷属安的列斯",'H',  "HESHUANDELIESI",  "599"));
        regionList.add(new BeanRegion("洪都拉斯",'H',  "HONGDOULASI",  "504"));
        regionList.add(new BeanRegion("加纳",'J',  "JIANA",  "233"));
        // Code "1" recurs on an 'M' entry below, so searching by code in list order reaches this
        // 'J' entry first.
        regionList.add(new BeanRegion("加拿大",'J',  "JIANADA",  "1"));
        regionList.add(new BeanRegion("柬埔寨",'J',  "JIANPUZHAI",  "855"));
        regionList.add(new BeanRegion("加蓬",'J',  "JIAPENG",  "241"));
        regionList.add(new BeanRegion("吉布提",'J',  "JIBUTI",  "253"));
        regionList.add(new BeanRegion("捷克",'J',  "JIEKE",  "420"));
        regionList.add(new BeanRegion("吉尔吉斯坦",'J',  "JIERJISITAN",  "996"));
        regionList.add(new BeanRegion("津巴布韦",'J',  "JINBABUWEI",  "263"));
        regionList.add(new BeanRegion("几内亚",'J',  "JINEIYA",  "224"));
        regionList.add(new BeanRegion("开曼群岛",'K',  "KAIMANQUNDAO",  "1345"));
        regionList.add(new BeanRegion("喀麦隆",'K',  "KAMAILONG",  "237"));
        regionList.add(new BeanRegion("卡塔尔",'K',  "KATAER",  "974"));
        regionList.add(new BeanRegion("肯尼亚",'K',  "KENNIYA",  "254"));
        regionList.add(new BeanRegion("科特迪瓦",'K',  "KETEDIWA",  "225"));
        // Shares code "225" with the entry just above, and their pinyin differs only by a trailing
        // suffix. The shorter string sorts first because it is a prefix of the longer one.
        regionList.add(new BeanRegion("科特迪瓦共和国",'K',  "KETEDIWAGONGHEGUO",  "225"));
        regionList.add(new BeanRegion("科威特",'K',  "KEWEITE",  "965"));
        regionList.add(new BeanRegion("库克群岛",'K',  "KUKEQUNDAO",  "682"));
        regionList.add(new BeanRegion("莱索托",'L',  "LAISUOTUO",  "266"));
        regionList.add(new BeanRegion("老挝",'L',  "LAOWO",  "856"));
        regionList.add(new BeanRegion("拉脱维亚",'L',  "LATUOWEIYA",  "371"));
        regionList.add(new BeanRegion("黎巴嫩",'L',  "LIBANEN",  "961"));
        regionList.add(new BeanRegion("利比里亚",'L',  "LIBILIYA",  "231"));
        regionList.add(new BeanRegion("利比亚",'L',  "LIBIYA",  "218"));
        regionList.add(new BeanRegion("列支敦士登",'L',  "LIEZHIDUNSHIDENG",  "423"));
        regionList.add(new BeanRegion("立陶宛",'L',  "LITAOWAN",  "370"));
        regionList.add(new BeanRegion("留尼旺",'L',  "LIUNIWANG",  "262"));
        regionList.add(new BeanRegion("罗马尼亚",'L',  "LUOMANIYA",  "40"));
        regionList.add(new BeanRegion("卢森堡",'L',  "LUSENBAO",  "352"));
        regionList.add(new BeanRegion("马达加斯加",'M',  "MADAJIASIJIA",  "261"));
        regionList.add(new BeanRegion("马尔代夫",'M',  "MAERDAIFU",  "960"));
        regionList.add(new BeanRegion("马耳他",'M',  "MAERTA",  "356"));
        regionList.add(new BeanRegion("马来西亚",'M',  "MALAIXIYA",  "60"));
        regionList.add(new BeanRegion("马拉维",'M',  "MALAWEI",  "265"));
        regionList.add(new BeanRegion("马里",'M',  "MALI",  "223"));
        regionList.add(new BeanRegion("马里亚那群岛",'M',  "MALIYANAQUNDAO",  "1670"));
        regionList.add(new BeanRegion("毛里求斯",'M',  "MAOLIQIUSI",  "230"));
        regionList.add(new BeanRegion("马提尼克",'M',  "MATINIKE",  "596"));
        // This is the second holder of code "1". Together with the "1264"-style four-digit codes,
        // this means a code lookup can match several entries.
        regionList.add(new BeanRegion("美国",'M',  "MEIGUO",  "1"));
        regionList.add(new BeanRegion("蒙古",'M',  "MENGGU",  "976"));
        regionList.add(new BeanRegion("孟加拉国",'M',  "MENGJIALAGUO",  "880"));
        regionList.add(new BeanRegion("蒙特塞拉特岛",'M',  "MENGTESAILATEDAO",  "1664"));
        regionList.add(new BeanRegion("缅甸",'M',  "MIANDIAN",  "95"));
        regionList.add(new BeanRegion("摩尔多瓦",'M',  "MOERDUOWA",  "373"));
        regionList.add(new BeanRegion("摩洛哥",'M',  "MOLUOGE",  "212"));
        regionList.add(new BeanRegion("摩纳哥",'M',  "MONAGE",  "377"));
        regionList.add(new BeanRegion("莫桑比克",'M',  "MOSANGBIKE",  "258"));
        regionList.add(new BeanRegion("墨西哥",'M',  "MOXIGE",  "52"));
        regionList.add(new BeanRegion("纳米比亚",'N',  "NAMIBIYA",  "264"));
        regionList.add(new BeanRegion("南非",'N',  "NANFEI",  "27"));
        regionList.add(new BeanRegion("南斯拉夫",'N',  "NANSILAFU",  "381"));
        regionList.add(new BeanRegion("瑙鲁",'N',  "NAOLU",  "674"));
        regionList.add(new BeanRegion("尼泊尔",'N',  "NIBOER",  "977"));
        regionList.add(new BeanRegion("尼加拉瓜",'N',  "NIJIALAGUA",  "505"));
        regionList.add(new BeanRegion("尼日尔",'N',  "NIRIER",  "227"));
        regionList.add(new BeanRegion("尼日利亚",'N',  "NIRILIYA",  "234"));
        regionList.add(new BeanRegion("挪威",'N',  "NUOWEI",  "47"));
        // 'P' has one entry and 'R' three, so group sizes range from one entry up to the 23 in
        // 'B'.
        regionList.add(new BeanRegion("葡萄牙",'P',  "PUTAOYA",  "351"));
        regionList.add(new BeanRegion("日本",'R',  "RIBEN",  "81"));
        regionList.add(new BeanRegion("瑞典",'R',  "RUIDIAN",  "46"));
        regionList.add(new BeanRegion("瑞士",'R',  "RUISHI",  "41"));
        regionList.add(new BeanRegion("萨尔瓦多",'S',  "SAERWADUO",  "503"));
        regionList.add(new BeanRegion("塞拉利昂",'S',  "SAILALIANG",  "232"));
        regionList.add(new BeanRegion("塞内加尔",'S',  "SAINEIJIAER",  "221"));
        regionList.add(new BeanRegion("塞浦路斯",'S',  "SAIPULUSI",  "357"));
        regionList.add(new BeanRegion("塞舌尔",'S',  "SAISHEER",  "248"));
        regionList.add(new BeanRegion("沙特阿拉伯",'S',  "SHATEALABO",  "966"));
        regionList.add(new BeanRegion("圣多美和普林西比",'S',  "SHENGDUOMEIHEPULINXIBI",  "239"));
        regionList.add(new BeanRegion("圣卢西亚",'S',  "SHENGLUXIYA",  "1758"));
        regionList.add(new BeanRegion("圣马力诺",'S',  "SHENGMALINUO",  "378"));
        regionList.add(new BeanRegion("圣文森特岛",'S',  "SHENGWENSENTEDAO",  "1784"));
        regionList.add(new BeanRegion("斯里兰卡",'S',  "SILILANKA",  "94"));
        regionList.add(new BeanRegion("斯洛伐克",'S',  "SILUOFAKE",  "421"));
        regionList.add(new BeanRegion("斯洛文尼亚",'S',  "SILUOWENNIYA",  "386"));
        regionList.add(new BeanRegion("斯威士兰",'S',  "SIWEISHILAN",  "268"));
        regionList.add(new BeanRegion("苏丹",'S',  "SUDAN",  "249"));
        regionList.add(new BeanRegion("苏里南",'S',  "SULINAN",  "597"));
        regionList.add(new BeanRegion("所罗门群岛",'S',  "SUOLUOMENQUNDAO",  "677"));
        regionList.add(new BeanRegion("索马里",'S',  "SUOMALI",  "252"));
        regionList.add(new BeanRegion("泰国",'T',  "TAIGUO",  "66"));
        regionList.add(new BeanRegion("台湾省",'T',  "TAIWANSHENG",  "886"));
        regionList.add(new BeanRegion("塔吉克斯坦",'T',  "TAJIKESITAN",  "992"));
        regionList.add(new BeanRegion("汤加",'T',  "TANGJIA",  "676"));
        regionList.add(new BeanRegion("坦桑尼亚",'T',  "TANSANGNIYA",  "255"));
        regionList.add(new BeanRegion("特立尼达和多巴哥",'T',  "TELINIDAHEDUOBAGE",  "1868"));
        regionList.add(new BeanRegion("土耳其",'T',  "TUERQI",  "90"));
        regionList.add(new BeanRegion("土库曼斯坦",'T',  "TUKUMANSITAN",  "993"));
        regionList.add(new BeanRegion("突尼斯",'T',  "TUNISI",  "216"));
        regionList.add(new BeanRegion("危地马拉",'W',  "WEIDIMALA",  "502"));
        regionList.add(new BeanRegion("委内瑞拉",'W',  "WEINEIRUILA",  "58"));
        regionList.add(new BeanRegion("文莱",'W',  "WENLAI",  "673"));
        regionList.add(new BeanRegion("乌干达",'W',  "WUGANDA",  "256"));
        regionList.add(new BeanRegion("乌克兰",'W',  "WUKELAN",  "380"));
        regionList.add(new BeanRegion("乌拉圭",'W',  "WULAGUI",  "598"));
        regionList.add(new BeanRegion("乌兹别克斯坦",'W',  "WUZIBIEKESITAN",  "998"));
        // XIANGGANGTEBIEXINGZHENGQU sorts before XIBANYA because the third characters compare A <
        // B; the greater length of the string does not affect the order.
        regionList.add(new BeanRegion("香港特别行政区",'X',  "XIANGGANGTEBIEXINGZHENGQU",  "852"));
        regionList.add(new BeanRegion("西班牙",'X',  "XIBANYA",  "34"));
        regionList.add(new BeanRegion("希腊",'X',  "XILA",  "30"));
        regionList.add(new BeanRegion("新加坡",'X',  "XINJIAPO",  "65"));
        regionList.add(new BeanRegion("新西兰",'X',  "XINXILAN",  "64"));
        regionList.add(new BeanRegion("匈牙利",'X',  "XIONGYALI",  "36"));
        regionList.add(new BeanRegion("西萨摩亚",'X',  "XISAMOYA",  "685"));
        regionList.add(new BeanRegion("叙利亚",'X',  "XULIYA",  "963"));
        regionList.add(new BeanRegion("牙买加",'Y',  "YAMAIJIA",  "1876"));
        regionList.add(new BeanRegion("亚美尼亚",'Y',  "YAMEINIYA",  "374"));
        regionList.add(new BeanRegion("也门",'Y',  "YEMEN",  "967"));
        regionList.add(new BeanRegion("意大利",'Y',  "YIDALI",  "39"));
        regionList.add(new BeanRegion("伊拉克",'Y',  "YILAKE",  "964"));
        regionList.add(new BeanRegion("伊朗",'Y',  "YILANG",  "98"));
        regionList.add(new BeanRegion("印度",'Y',  "YINDU",  "91"));
        regionList.add(new BeanRegion("印度尼西亚",'Y',  "YINDUNIXIYA",  "62"));
        regionList.add(new BeanRegion("英国",'Y',  "YINGGUO",  "44"));
        regionList.add(new BeanRegion("以色列",'Y',  "YISELIE",  "972"));
        regionList.add(new BeanRegion("约旦",'Y',  "YUEDAN",  "962"));
        regionList.add(new BeanRegion("越南",'Y',  "YUENAN",  "84"));
        // The 'Z' group's seven entries close the list, which keeps the letters in alphabetical
        // order from start to end.
        regionList.add(new BeanRegion("赞比亚",'Z',  "ZANBIYA",  "260"));
        regionList.add(new BeanRegion("乍得",'Z',  "ZHADE",  "235"));
        regionList.add(new BeanRegion("扎伊尔",'Z',  "ZHAYIER",  "243"));
        regionList.add(new BeanRegion("直布罗陀",'Z',  "ZHIBULUOTUO",  "350"));
        regionList.add(new BeanRegion("智利",'Z',  "ZHILI",  "56"));
        regionList.add(new BeanRegion("中非共和国",'Z',  "ZHONGFEIGONGHEGUO",  "236"));
        // This is the last entry. The list's size is fixed by these add calls alone, so adding or
        // removing a region here changes the count stated above.
        regionList.add(new BeanRegion("中国",'Z',  "ZHONGGUO",  "86"));
        // Returns the freshly built ArrayList itself rather than a read-only view, so the caller
        // owns a mutable list.
        return regionList;
    }
}
