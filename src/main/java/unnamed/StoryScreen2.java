/*
 * Runs the story interludes between chapters. A call to setScreen(id) picks one of four kinds of
 * screen and prepares it, and paint, called once per frame, draws that screen and moves its
 * animation on until it closes itself. Portrait screens show a framed biography from the entries
 * table and step through grow, show and shrink phases held in stage. Ticker and picture screens
 * hand their narration to the shared ScrollText instance and close a fixed number of frames after
 * it reports finished; caption screens fade a centred line up to full grey. A screen that closes
 * on its own sets visible false and finished true, update clears finished after a short countdown,
 * and onKey lets key -7 end portrait and ticker screens early.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen2 {
    /**
     * Narration for the ticker and picture screens, one string per screen. Sentences are separated
     * by '&', the same separator character that showEntry and showCaption pass to wrapText. These
     * strings go unchanged to ScrollText.setup.
     */
    private String uprisingText = "起义爆发后，各地反秦武装先后残杀县令。&而沛县县令为了保全自己，也响应起义。&县主吏萧何、狱掾曹参向县令建议，只有召集抗秦逃亡之人，才更具有号召力。&于是县令派刘邦的妹夫樊哙去迎。&最终刘邦带着几百人的队伍和樊哙一起回到沛县……";
    private String generalsRaiseText = "众人推举刘邦为沛公，在县衙里设坛祭祀，正式宣布起兵反秦。&萧何、曹参等人分头招兵买马，沛县子弟踊跃参加，很快发展到了上千人。&占领沛县城后，刘邦趁势又占领了丰邑并让雍齿据守。&但雍齿很看不起刘邦，趁刘邦率兵在外作战之时将丰邑献给了魏国。&刘邦两次回击未能收复丰邑，反而损兵折将。&失去了大本营的刘邦不得已投奔楚国项梁。&项梁拨给刘邦数员猛将，五千士卒。于是，刘邦再一次踏上攻取丰邑之路……";
    private String guanzhongText = "刘邦灭秦后迅速安定了关中，深得民心。按楚怀王约定“先入定关中者王之”，刘邦理应为关中王。&但另一边项羽四十万大军正向关中移动，兵至函谷关不远……&刘邦听信儒生之言，担心自己关中王不保，于是封堵函谷关阻挡项羽入关。&当项羽来到关下，看到函谷关旌旗飘扬，得知刘邦已先入关。但大门紧闭，一幅不欢迎的架势却惹脑了项羽……&";
    private String fanZengText = "范增多次暗示项羽，但项羽沉默不应，杀心早已解除。范增无奈，又令项庄在场舞剑助乐，伺机刺杀刘邦。&项伯见事不妙，起身与项庄同舞。&常常是在刘邦身边护卫，项庄无法下手。樊哙手持武器突然闯入营帐……&";
    private String hongmenText = "项羽一时间被樊哙的言论搞的无话可说，自认惭愧，不断像刘邦示好。&不久，刘邦出帐如厕，未请辞便想离开。临走时留张良收拾局面。&并把自己带来的珍宝托张良献给项羽与范增。自己带樊哙等人离开了……";
    private String chenPingText = "陈平建议捐金数万斤,离间项羽群臣。&又使用反间计离间项、范君臣，项羽果然中计怀疑范增……&";
    private String zhangLiangText = "刺杀秦始皇失败的张良，十年后终于遇到了驻扎在下邳的刘邦。&两人一见如故。在这十年之中张良学习太公兵法，但无人能与他交流。&遇到刘邦后，与刘邦促膝相谈，两人很快变成了知音。&张良也加入并开始辅佐刘邦……";
    private String chuHanWarText = "刘邦听取张良之计后大败雍齿，收复了丰邑失地。&与此同时，秦国大将章邯率兵攻灭魏国和齐国。&&七月，楚军经过休整，开始向秦国反攻。&楚军连连胜利，项梁被胜利冲昏了头脑骄傲了起来。&&九月，章邯得到关中的援兵后，趁项梁不备突然夜袭定陶。结果楚军大败，项梁被杀。项羽闻讯自己的叔叔项梁战死，即可撤退以保存实力。&&章邯在击杀项梁后，认为楚国已不再构成威胁，引兵渡河进攻赵国。而赵国向楚国求救。&&楚怀王与众将商讨后决定分道伐秦。一路以宋义为上将军，项羽为次将，范增为末将，北上救赵。&一路以刘邦为将，趁秦后方空虚，西进关中，直捣秦国老巢。&楚怀王与诸将约定：“先入定关中者王之。”&&于是，满怀关中王梦想的刘邦开始了西征之路……";
    private String chenLiuText = "陈留之战后，实力大增的刘邦因此得以继续西进，试图从函谷关进入关中。&&可是这条战线防守十分坚固，刘邦虽取得一些胜利，但这条战线的重点地区仍然无法攻克。于是刘邦南下，决定饶过函谷关。从武关进入。&刘邦击败南阳郡守吕齮，实力受损的吕齮退守郡治宛城。&一心想当关中王的刘邦急功近利，决定不管宛城守军，强行向武关进军。&&正当刘邦一步步向危险靠近的时候，张良急忙劝阻刘邦，并为其献计“功心为上，攻城为下”智取宛城。果然，宛城投降。&&八月，刘邦进兵武关，兵锋直指秦国首都咸阳……";
    private String xiangYuSiegeText = "项羽一声令下，几十万士兵便如潮水般向函谷关涌去，几千守军被吓的魂飞魄散。&&项羽不费吹灰之力便拿下了易守难攻的函谷关。";
    private String hanguPassText = "项羽命黥布攻破函谷关，进驻新丰鸿门，项羽听说刘邦要自立为王，大怒。&&意图消灭刘邦。得知项羽已破函谷关，刘邦面容失色，自料力不能敌。&就在十万火急的时候，曾经被张良救过命的项伯在大战前夜来到了刘邦阵营。&&本意只为救张良的项伯，却被张良一顿忽悠，又引见给刘邦。&&于是刘邦听从张良之计，与项伯约婚，竭力拉拢项羽的叔父项伯为两家调解，并亲赴鸿门谢罪，示以诚意……";
    private String hanXinText = "韩信仗剑投奔项梁军，项梁兵败后归附项羽。他曾多次向项羽献计，始终不被采纳，于是离开项羽投奔了刘邦。&但在刘邦阵营中韩信违反军纪，按规定应当斩首。临刑时遇见刘邦的亲信夏侯婴，夏侯婴以韩信所说不凡、相貌威武而下令释放，并将韩信推荐给刘邦，但未被重用。&后韩信多次与萧何谈论，为萧何所赏识。&但韩信自认为难以受到刘邦的重用，于是中途离去……";
    private String xiaoHeText = "萧何追回韩信的同时，刘邦也正在计划收复关中之地。&于是，萧何再一次向刘邦推荐韩信，称韩信是汉王争夺天下不能缺少的大将之材，应重用韩信。&刘邦思考数日后决定采纳萧何建议，七月，择选吉日，斋戒，设坛场，拜韩信为大将。&&汉元年五月，未被项羽封王的齐国贵族田荣不满项羽分封，于齐地起兵反楚。项羽于是发兵击齐。&刘邦乘项羽无暇西顾和三秦王立足未稳之机，决策东向。 于是，刘邦举兵杀回关中，开始了与项羽争夺天下之路……";
    private String qinPrinceText = "项羽虽然没有听从范增的计谋在鸿门宴上杀了刘邦，但对楚怀王坚持“先入关中者王之”十分不满。&数日后，项羽引兵西进咸阳，杀了投降的秦王子婴，火烧宫殿，大火三月不灭。&项羽凭藉手中掌握的四十万军队，一方面尊楚怀王为义帝，另一方面则暗中派人刺杀楚怀王。&而后自立为西楚霸王，建都彭城。以霸主的身份将全国分封给十八个诸侯王。建立自己的权威，以便号令天下。&而刘邦被封在秦朝流放罪人的巴蜀，由于项伯替刘邦说了非常多的好话，最终项羽将汉中也分封给了刘邦，封他为汉中王。&又将关中分为三块，封秦降将章邯、司马欣、董翳分别为雍王、塞王、翟王，合称“三秦”。&通过他们控制关中，将刘邦困锁在汉中……&";
    private String surrenderText = "面对眼前近在咫尺的咸阳，整个西征的义军们压抑不住内心狂喜而炽热的心情，一副磨刀霍霍的样子，大有随时准备拿下这座近在眼前的城池之势……&&随后，劝降信被送到秦王手上，秦王自知气数已到尽头，已非人力所能逆转。&更何况手无缚鸡之力的秦王。于是秦王凄然一笑，闭上眼睛用那只颤抖的手写下一个大大的“降”字……&&刘邦以胜利者的高昂姿态接过了秦王双手呈上的玉玺。&一个小小的玉玺宣告了一个时代的彻底终结。&到此秦王朝画上了一个句号……&&";
    private String tianRongText = "刘邦趁田荣起兵反楚之机，利用韩信“明修栈道、暗渡陈仓”之计，翻越秦岭，袭击陈仓，重挫率军驰援陈仓的章邯部主力，而后连续作战，分兵略地，章邯兵败自杀。&&汉军还定三秦，取得了关中之地。&&项羽率重兵往齐国平叛不顺，造成国都彭城空虚。刘邦借此率军出关，发使者将项羽杀害楚怀王之事遍告天下诸侯，并亲自为义帝发丧，约各路诸侯在洛阳。&&声势巨大，聚集联军达五十六万之众，分路三路合击彭城……";
    private String xingyangText = "在项羽突然袭击下，汉军五十六万乌合之众一败涂地，刘邦自己的父亲，母亲，妻子被项羽抓住做了人质。&&刘邦仅得与数十骑突围至下邑，收集散亡的士卒，于汉二年五月驻军荥阳与成皋。&萧何又发关中老弱前往增援，汉军复振。于是，楚汉双方便进入了长达多年的相持局面……&&项羽屡次侵夺甬道，汉军乏食，刘邦向项羽求和，请割荥阳以西为汉地，项羽不同意。&当时为项羽出谋划策的主要是亚父范增，陈平用计离间项、范君臣，果然中计怀疑范增，范增怒而辞归，中道病死，项羽失去臂助。&汉军大胜！&&项羽不得不通过送还刘邦家人，又让出荥阳，终于和刘邦签订了鸿沟协议，赢得了撤退的时间。&然而，项羽的夺路而逃也没能使他摆脱刘邦的追击。很快，刘邦的追兵赶到了。&&汉军追上楚军，在固陵发生了战斗，这次战役项羽军大败。";
    private String gaixiaText = "垓下一战之后，刘邦汉军全歼项羽楚军，获得了最后的胜利。&&项羽在乌江自刎之后，楚国的国土陆续被刘邦一一攻破，最后只有原项羽封鲁地没有投降汉帝，他们坚信项羽一定会来救他们的，刘邦命令士兵拿着项羽的头颅给鲁地看，鲁人才终于相信项羽已经死亡，楚王朝早已不在，最后不得已投降汉王朝，楚国至此全部平定。&&刘邦在定陶正式称帝，建立了西汉王朝。至此，天下归于一统。";
    /**
     * Narration for picture screen 35, assigned in the constructor rather than at the declaration.
     */
    private String endingText;
    /**
     * Phase of the portrait dialog that paintEntry switches on: 3 grows the box, 1 shows and
     * scrolls the text, 2 shrinks the box, and 0 closes the screen. showEntry sets 3, paintEntry
     * moves 3 to 1 and 2 to 0, and onKey moves 1 to 2.
     */
    private int stage;
    /**
     * Half the width of the box that grows and shrinks around the screen centre (160, 120). It
     * runs from 0 to 100, and transitionHeight runs from 0 to 80.
     */
    private int transitionWidth;
    private int transitionHeight;
    /**
     * Set by showEntry and cleared only in paintEntry's stage 0. While it is false, paintEntry
     * draws nothing, and paint case 12 uses it to choose between the portrait and the
     * ticker-and-poem path.
     */
    private boolean dialogActive;
    /**
     * Pixel height of the wrapped biography, lines × (fontHeight + 2). paintEntry uses it to tell
     * when the text has scrolled fully out of view.
     */
    private int scrollLength;
    /**
     * Shared by two kinds of screen. showEntry puts the portrait here, and showPicture puts the
     * full-screen picture that drawHead paints. Screens that set it to null make drawHead draw
     * nothing.
     */
    private Image headImage;
    private Image nameImage;
    /**
     * Vertical shift of the biography text. It starts at 100, drops by one each frame, and resets
     * to 160 once the text has passed the top.
     */
    private int scrollOffset;
    private String[] currentEntry;
    private String[] wrappedLines;
    /**
     * Biography texts, one single-element array per portrait. The row index is what showEntry
     * receives, not the screen id; for example, screen 18 shows row 3.
     */
    private String[][] entries;
    /**
     * True from setScreen until the screen closes. paint returns at once while it is false.
     */
    private boolean visible;
    /**
     * Set true only when a screen closes by itself. update clears it again after delayCounter runs
     * out.
     */
    private boolean finished;
    /**
     * Countdown that setScreen starts at 10. update decrements it only while finished is true and
     * visible is false.
     */
    private int delayCounter;
    /**
     * Id given to setScreen, or -1 once a ticker, caption or poem screen has closed. paint and
     * onKey both dispatch on it.
     */
    private int screenId;
    /**
     * Phase within a ticker screen. It is 0 while the text scrolls; only screen 12 uses 1 (poem)
     * and 2 (done). The other screens set 1 as they close.
     */
    private int subState;
    /**
     * Frames to wait after the content is done before closing. The ticker and picture screens set
     * 60, caption screens set 30, and the poem phase sets 10. Each runs one frame past zero,
     * because the test is timer < 0.
     */
    private int timer;
    private Image cursorImage;
    private String[] poemLines;
    private int[][] offsets;
    /**
     * Per-glyph shadow brightness for the poem, as {red, green}, with blue fixed at 0. Each value
     * rises from 0 to 80 in steps of 4.
     */
    private int[][] dotColors;
    /**
     * Per-glyph text brightness for the poem, as {r, g, b}. All three rise together from 0 to 240
     * in steps of 12, so each glyph brightens through greys.
     */
    private int[][] glyphColors;
    /**
     * Set once the last poem glyph has reached full brightness. After that, the 10-frame timer
     * runs down and the poem screen closes.
     */
    private boolean textDone;
    private int poemIndex;
    /**
     * Glyphs per vertical column of the poem: the poem line's length divided by 4.
     */
    private int charsPerColumn;
    private String[] captionLines;
    /**
     * Grey level of the caption text. showCaption sets 60, and drawCaption raises it by 5 each
     * frame up to 240. Reaching exactly 240 is the signal that starts the caption's close timer.
     */
    private int fadeLevel;
    /**
     * Anchor for the caption lines. textX is the horizontal centre (anchor 17 is TOP|HCENTER), and
     * textY is the top of the first line.
     */
    private int textX;
    private int textY;

    /**
     * Sets every screen to its idle state: screenId -1, nothing visible, the dialog closed. It
     * also builds the biography and poem tables and loads the blinking cursor image that the
     * ticker screens draw.
     */
    public StoryScreen2() {
        final String[] gateMessages = {"战况已转至东门", "战况已转至南门", "战况已转至西门", "战况已转至北门"};
        endingText = "一个小小的玉玺宣告了一个时代的彻底终结。&到此秦王朝画上了一个句号……&&";
        stage = 0;
        transitionWidth = 0;
        transitionHeight = 0;
        dialogActive = false;
        scrollLength = 0;
        scrollOffset = 0;
        this.entries = new String[][]{
                {"西汉开国元勋，大将军，左丞相，著名军事统帅。为刘邦妹夫，深得汉高祖刘邦和吕后信任。后随刘邦平定臧荼、卢绾、陈豨、韩信等，为大汉开国皇帝汉高祖刘邦第一心腹，楚汉时期仅次于项羽的第二猛将，是一位大汉名将。封舞阳侯，谥武侯。"},
                {"秦朝时曾担任泗水亭长。起兵于沛，称沛公。秦亡后被封为汉王。后于楚汉战争中打败西楚霸王项羽，成为汉朝开国皇帝，庙号为高祖，谥号为高皇帝。史称汉高祖、太祖高皇帝或汉高帝。"},
                {"早年任秦沛县狱吏，秦末辅佐刘邦起义。攻克咸阳后，他接收了秦丞相、御史府所藏的律令、图书，掌握了全国的山川险要、郡县户口，对日后制定政策和取得楚汉战争胜利起了重要作用。楚汉战争时，他留守关中，使关中成为汉军的巩固后方，不断地输送士卒粮饷支援作战，对刘邦战胜项羽，建立汉代起了重要作用。萧何采撷秦六法，重新制定律令制度，喜好“黄老之术”。"},
                {"又称滕公。西汉王朝的开国功臣之一。他与刘邦是少时的朋友，早年跟随刘邦起义，立下战功，后封为汝阴侯。"},
                {"西汉开国功臣，名将，是继萧何后的汉代第二位相国。秦二世元年，跟随刘邦在沛县起兵反秦，身经百战，屡建战功，攻下二国和一百二十二个县。刘邦称帝后，对有功之臣，论功行赏，曹参功居第二，赐爵平阳侯，一遵萧何约束，有“萧规曹随”之称。"},
                {"早年随刘邦起兵反秦，以军功拜为将军。在随刘邦由汉中进取关中时屡建战功。楚汉成皋之战中周勃先留镇关重地，后率军投入成皋主要战场作战，与项羽正面对峙。先后攻取曲逆等地，占领泗水、东海两郡。汉高祖六年受封绛侯。刘邦死前预言“安刘氏天下者必勃也”。"},
                {"字子房，祖先五代相韩。秦灭韩后，刺杀秦始皇失败，逃亡至下邳时遇黄石公，得《太公兵法》，深明韬略，足智多谋。秦末起义时遇刘邦，为其出谋划策。汉王朝的开国元勋之一，汉初三杰之一。以出色的智谋协助刘邦在楚汉之争中夺得天下。楚汉战争中联结黥布，彭越，重用韩信等策略。又主张追击项羽，歼灭楚军，为刘邦完成统一大业奠定坚实基础。刘邦曾赞其“运筹帷幄之中，决胜于千里外，子房功也”。此后世人也尊称他为“谋圣”。"},
                {"少年时嗜好饮酒，常混迹于酒肆中，自称为高阳酒徒。郦食其投奔刘邦时，已经年过六旬，堪称是“书生老去，机会方来”。他献策攻下陈留，使沛公的西征军获得许多粮草和辎重物资，解除了后顾之忧。在楚汉两军相持苦战难解难分情势被动的局面下，他建议汉王夺取荥阳，占据敖仓，获得巩固的据点和粮食补给，为日后逆转形势反败为胜奠定了基础。"},
                {"秦末汉初时刘邦的部将。先从刘邦起兵，为部曲长。在荥阳城被围时假扮做刘邦的模样而让刘邦逃脱，自己也因此被俘，后被项羽处死。"},
                {"随刘邦由汉中进取关中时，参与攻司马欣，围雍王章邯。楚汉时期十分活跃，又跟随韩信攻占齐地，复深入楚地，迭克城邑，参加垓下决战，穷追楚军，攻取楚国数郡，骁勇善战。"},
                {"秦时为泗水卒史。入关破秦后投奔刘邦，活跃在楚汉战争时期。后任中尉，御史大夫。耿直敢言，后为赵王刘如意相国，刘如意为吕后所杀，他托病不朝。"},
                {"曾在钜野湖泽中打鱼，伙同一帮人做强盗。楚汉战争时汉军著名将领，西汉开国功臣，拜魏相国、建成侯，楚汉战争结束后又被封为梁王。与韩信、黥布并称汉初三大名将。"},
                {"吕雉的长兄。吕泽从刘邦起兵，为汉将有功，高祖六年封周吕侯。"},
                {"秦二世元年陈胜、吴广起义后,六国贵族也纷纷起兵，陈平往事魏王咎。不久受谗亡归项羽,随从入关破秦。刘邦还定三秦时，又间行降汉。拜为都尉，使参乘、典护军。后历任亚将、护军中尉。先后参加楚汉战争和平定异姓王侯叛乱诸役，成为汉高祖刘邦的重要谋士。刘邦困守荥阳时,陈平建议捐金数万斤,离间项羽群臣，使项羽的重要谋士范增忧愤病死。陈平因功受封为曲逆侯。"},
                {"秦东阳县人，任县令史，为人诚实而谨慎。为反抗暴秦统治，东阳少年杀县令，打算立陈婴为王。婴母阻止作罢。后率众投奔项梁，共立熊心为楚怀王，陈婴任上柱国，封五县；后投靠刘邦，封堂邑侯。谥号安侯。"},
                {"字良臣，郦蟠十一世孙，郦食其之弟，生于魏国陈留高阳，早年爱好练武，学习用兵之道。陈胜起义后，郦商聚集四千多贫苦农民响应。刘邦攻克陈留后，商率领部下跟随刘邦进攻秦朝，沿路屡立战功。汉王元年，刘邦封商为信成君、陇西都尉。楚汉战争中，转战于中原各地，多次打败楚军，再立功勋。"},
                {"西汉政治家﹑文学家、思想家。其先为楚人。早年随刘邦平定天下，口才极佳，常出使诸侯。刘邦即帝位后，他受命出使南越，说服赵佗接受汉朝赐予的南越王印，称臣奉汉约，被任为太中大夫。刘邦即位之初，重武力，轻诗书，以“居马上得天下”自矜，他乃建议重视儒学，“行仁义，法先圣”，提出“逆取顺守，文武并用”的统治方略，遂受命总结秦朝灭亡及历史上国家成败的经验教训，共著文十二篇，每奏一篇，高祖无不称善。"},
                {"西汉开国名将，汉初三杰之一，留下许多著名战例和策略。为汉朝立下汗马功劳，历任大将军、左丞相、相国，封齐王、楚王等。被后人奉为“谋战”、“兵仙”、“战神”。“国士无双”、“功高无二”是楚汉之时人们对其的评价。此时夏侯婴面向刽子手。"}
        };
        final String[] sceneLines = {
                "星君正在解开灵芸的衣服。", "灵芸轻轻的闭上眼睛,双手摸着天枢的脸，向天枢的嘴亲过去,天枢很吃惊。",
                "激动的满面泪水的灵芸向天枢扑去！仿佛一切不愉快的误会都在一句“平安无恙”之后彻底的消失。停留在这一刻的只有感动!感动!感动…",
                "中了太师“亡冥爪”的灵芸还在昏迷当中",
                "两人再次紧紧的抱在了一起  "};
        visible = false;
        finished = false;
        delayCounter = 0;
        screenId = -1;
        subState = 0;
        timer = 0;
        poemLines = new String[]{
                "金狼百远遥谎语吓民逃宋伍沧颜帜长史尽远涛",
                "帷幄大宋龙湛勿用千夫莫敌治世举忠",
                "皇城烽火天待破尽时延帝恐无久远龙湛急时现",
                "英姿初锋芒冷语朦清扬环庆府祸生军令威谨长",
                "古墓思旧人欲火盘两身谁人明自了情谊何长存",
                "武墓生桃花落地满春芽强敌两相攻生死在悬涯",
                "谋存心中定六路皆待命斩敌万千首终言乱心境",
                "龙城八方火劲敌攻四面南雁与灵别此缘何时见"
        };
        // shadow offsets (up, down, left, right) followed by the unshifted pass
        offsets = new int[5][];
        offsets[0] = new int[]{0, -1};
        offsets[1] = new int[]{0, 1};
        offsets[2] = new int[]{-1, 0};
        offsets[3] = new int[]{1, 0};
        offsets[4] = new int[]{0, 0};
        textDone = false;
        poemIndex = 0;
        charsPerColumn = 0;
        if (cursorImage == null) {
            // The cursor image is drawn at the bottom-right of the ticker and picture screens by
            // paint.
            cursorImage = ImageLoader.createImage("/cg_res/next.png");
        }
    }

    /**
     * Passes -1 to setScreen. No case there matches -1, but setScreen's shared tail still runs:
     * subState becomes 0, visible becomes true, finished becomes false and delayCounter becomes
     * 10. paint then sets the font and draws nothing, because it has no case for -1.
     */
    public final void resetScreen() {
        setScreen(-1);
    }

    /**
     * Opens biography row index in the portrait dialog. It starts the grow animation (stage 3),
     * wraps the text to 130 pixels, picks the matching portrait and name images, and starts the
     * text 100 pixels low. An index outside 0..17 changes nothing here.
     */
    private void showEntry(final int index) {
        // The range check keeps entries[index] from throwing. The caller, setScreen, still marks
        // the screen visible either way.
        if (index >= 0 && index < entries.length) {
            stage = 3;
            transitionWidth = 0;
            transitionHeight = 0;
            currentEntry = entries[index];
            wrappedLines = GameUtil.wrapText(GameHelp.font, currentEntry[0], '&', 130);
            // For example, 8 wrapped lines with a 16-pixel font give 8 × 18 = 144 pixels.
            // paintEntry then restarts the scroll once scrollOffset drops below -164.
            scrollLength = wrappedLines.length * (GameHelp.fontHeight + 2);
            // Row index and image number do not match, so each row names its own pair. For
            // example, row 0 loads head_s_3 and rn_3.
            switch (index) {
                case 0:
                    headImage = ImageLoader.createImage("/restmenu/head_s_3.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_3.png");
                    break;
                case 1:
                    headImage = ImageLoader.createImage("/restmenu/head_s_0.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_0.png");
                    break;
                case 2:
                    headImage = ImageLoader.createImage("/restmenu/head_s_14.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_14.png");
                    break;
                case 3:
                    headImage = ImageLoader.createImage("/restmenu/head_s_6.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_6.png");
                    break;
                case 4:
                    headImage = ImageLoader.createImage("/restmenu/head_s_11.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_11.png");
                    break;
                case 5:
                    headImage = ImageLoader.createImage("/restmenu/head_s_4.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_4.png");
                    break;
                case 6:
                    headImage = ImageLoader.createImage("/restmenu/head_s_12.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_12.png");
                    break;
                case 7:
                    headImage = ImageLoader.createImage("/restmenu/head_s_15.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_15.png");
                    break;
                case 8:
                    headImage = ImageLoader.createImage("/restmenu/head_s_10.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_10.png");
                    break;
                case 9:
                    headImage = ImageLoader.createImage("/restmenu/head_s_8.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_8.png");
                    break;
                case 10:
                    headImage = ImageLoader.createImage("/restmenu/head_s_9.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_9.png");
                    break;
                case 11:
                    headImage = ImageLoader.createImage("/restmenu/head_s_2.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_2.png");
                    break;
                case 12:
                    headImage = ImageLoader.createImage("/restmenu/head_s_5.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_5.png");
                    break;
                case 13:
                    headImage = ImageLoader.createImage("/restmenu/head_s_13.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_13.png");
                    break;
                case 14:
                    headImage = ImageLoader.createImage("/restmenu/head_s_17.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_17.png");
                    break;
                case 15:
                    headImage = ImageLoader.createImage("/restmenu/head_s_7.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_7.png");
                    break;
                case 16:
                    headImage = ImageLoader.createImage("/restmenu/head_s_16.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_16.png");
                    break;
                case 17:
                    headImage = ImageLoader.createImage("/restmenu/head_s_1.png");
                    nameImage = ImageLoader.createImage("/restmenu/rn_1.png");
                    break;
            }
            // The first line is drawn at y = 90 + 100 = 190, close to the bottom of the 132-pixel
            // clip that starts at y 60. The text then scrolls up into view.
            scrollOffset = 100;
            dialogActive = true;
        }
    }

    /**
     * Picture screens load /cg_res/chatu<index>.png into headImage, which drawHead paints at the
     * top-left corner. The narration box sits at (10, 100), is 300 wide and 140 - fontHeight high,
     * so it stays below the top part of the screen.
     */
    private void showPicture(final int index, final String text) {
        headImage = ImageLoader.createImage(new StringBuffer("/cg_res/chatu").append(index).append(".png").toString());
        ScrollText.instance.setup(GameHelp.font, text, 10, 100, 300, 140 - GameHelp.fontHeight);
    }

    /**
     * Starts screen id, replacing whatever was showing, and resets subState to 0 first. Ids 0, 1,
     * 4–19 open portraits; 2, 3, 20–24, 27, 29–32 and 36–38 run text tickers; 26, 28, 33 and 35
     * show a picture with text; 25, 34 and 39–46 fade in a caption. The tail after the switch runs
     * for every id, including ones with no case.
     */
    public final void setScreen(final int id) {
        screenId = id;
        subState = 0;
        switch (id) {
            case 0: {
                showEntry(0);
                break;
            }
            case 1: {
                showEntry(1);
                break;
            }
            case 2: {
                // The ticker waits 60 painted frames, plus one, after ScrollText finishes before
                // the screen closes.
                timer = 60;
                this.showText(uprisingText);
                break;
            }
            case 3: {
                timer = 60;
                showText(generalsRaiseText);
                break;
            }
            case 4: {
                showEntry(2);
                break;
            }
            case 5: {
                showEntry(4);
                break;
            }
            case 6: {
                showEntry(5);
                break;
            }
            case 7: {
                showEntry(6);
                break;
            }
            case 8: {
                showEntry(7);
                break;
            }
            case 9: {
                showEntry(8);
                break;
            }
            case 10: {
                showEntry(9);
                break;
            }
            case 11: {
                showEntry(10);
                break;
            }
            case 12: {
                showEntry(11);
                break;
            }
            case 13: {
                showEntry(12);
                break;
            }
            case 14: {
                showEntry(13);
                break;
            }
            case 15: {
                showEntry(14);
                break;
            }
            case 16: {
                showEntry(15);
                break;
            }
            case 17: {
                showEntry(16);
                break;
            }
            // Screen 18 uses row 3, out of sequence with its neighbours. Screens 4–17 use rows 2
            // and 4–16, and screen 19 uses row 17.
            case 18: {
                showEntry(3);
                break;
            }
            case 19: {
                showEntry(17);
                break;
            }
            case 20: {
                timer = 60;
                this.showText(this.guanzhongText);
                break;
            }
            case 21: {
                timer = 60;
                this.showText(this.fanZengText);
                break;
            }
            case 22: {
                timer = 60;
                this.showText(this.hongmenText);
                break;
            }
            case 23: {
                timer = 60;
                this.showText(this.chenPingText);
                break;
            }
            case 24: {
                timer = 60;
                this.showText(this.zhangLiangText);
                break;
            }
            case 25: {
                // Caption screens wait only 30 frames, and that wait starts only after the fade
                // has reached 240.
                timer = 30;
                this.showCaption("十日后……");
                break;
            }
            case 26: {
                timer = 60;
                this.showPicture(2, this.chuHanWarText);
                break;
            }
            case 27: {
                timer = 60;
                this.showText(this.chenLiuText);
                break;
            }
            case 28: {
                timer = 60;
                this.showPicture(3, this.xiangYuSiegeText);
                break;
            }
            case 29: {
                timer = 60;
                this.showText(this.hanguPassText);
                break;
            }
            case 30: {
                timer = 60;
                this.showText(this.hanXinText);
                break;
            }
            case 31: {
                timer = 60;
                // No picture here: drop any that an earlier screen left.
                headImage = null;
                this.showText(this.xiaoHeText);
                break;
            }
            case 32: {
                timer = 60;
                this.showText(this.qinPrinceText);
                break;
            }
            case 33: {
                timer = 60;
                this.showPicture(1, this.surrenderText);
                break;
            }
            case 34: {
                timer = 30;
                this.showCaption("一个时辰后");
                break;
            }
            case 35: {
                timer = 60;
                this.showPicture(0, this.endingText);
                break;
            }
            case 36: {
                timer = 60;
                // Screens 36–38 also clear the picture, because paint calls drawHead for them.
                headImage = null;
                this.showText(this.tianRongText);
                break;
            }
            case 37: {
                timer = 60;
                headImage = null;
                this.showText(this.xingyangText);
                break;
            }
            case 38: {
                timer = 60;
                headImage = null;
                this.showText(this.gaixiaText);
                break;
            }
            case 39: {
                timer = 30;
                this.showCaption("第二章 运筹帷幄");
                break;
            }
            case 40: {
                timer = 30;
                this.showCaption("第三章 里应外合");
                break;
            }
            case 41: {
                timer = 30;
                this.showCaption("第四章 奇兵制胜");
                break;
            }
            case 42: {
                timer = 30;
                this.showCaption("第五章 鸿门脱险");
                break;
            }
            case 43: {
                timer = 30;
                this.showCaption("第六章 还定三秦");
                break;
            }
            case 44: {
                timer = 30;
                this.showCaption("第七章 联合突击");
                break;
            }
            case 45: {
                timer = 30;
                this.showCaption("终章 垓下之战");
                break;
            }
            case 46: {
                timer = 30;
                this.showCaption("终");
                break;
            }
        }
        // Runs after every case, so a new screen always starts visible with finished false.
        // delayCounter is rearmed at 10 for update's countdown after the screen closes.
        this.visible = true;
        delayCounter = 10;
        finished = false;
    }

    /**
     * Turns false when a screen closes itself, when key -7 hides a ticker screen, or when a
     * portrait reaches stage 0.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Only key -7 is handled. On portrait screens it closes the dialog, but only once the text
     * stage is showing, so a press during the opening animation is ignored. On ticker screens it
     * hides the screen at once, without setting finished. Caption screens ignore keys.
     */
    public final void onKey(final int keyCode) {
        switch (screenId) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19: {
                switch (keyCode) {
                    case -7: {
                        // Only stage 1 moves on, to stage 2, which paintEntry then animates as the
                        // shrinking box. The portrait closes when that animation reaches stage 0,
                        // not at the key press.
                        if (dialogActive && visible && stage == 1) {
                            stage = 2;
                        }
                        break;
                    }
                }
                break;
            }
            case 2:
            case 3:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 36:
            case 37:
            case 38: {
                switch (keyCode) {
                    case -7: {
                        // finished stays false, so update does not run its countdown for a screen
                        // closed this way. Screen 35 is not in this list, so the key does nothing
                        // there.
                        visible = false;
                        screenId = -1;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Draws and advances the current screen by one frame, so it must be called once per frame for
     * timers and fades to progress. Each branch closes its own screen by clearing visible, setting
     * finished and, except for portraits, setting screenId to -1. The two int parameters are not
     * read.
     */
    public final void paint(final Graphics g, final int n, final int n2) {
        if (!visible) {
            return;
        }
        // The font is set before dispatch because the ticker, poem and caption branches all draw
        // text with it.
        g.setFont(GameHelp.font);
        switch (screenId) {
            case 0: {
                paintEntry(g);
                break;
            }
            case 1: {
                paintEntry(g);
                break;
            }
            case 2: {
                switch (subState) {
                    case 0: {
                        // ScrollText draws and advances the narration. Only after it reports
                        // finished does this screen start counting its timer down.
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            // With timer = 60, the screen closes on the 61st frame after the text
                            // finishes, when timer reaches -1.
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }

                }
                // The cursor blinks: it shows for frames 0–19 of every 40-frame cycle of
                // GameHelp.frameCounter. Anchor 40 is BOTTOM|RIGHT, so it hugs the corner at (316,
                // 236). It is still drawn on the frame the screen closes, because the break above
                // leaves only the inner switch.
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 3: {
                // Screen 3 scrolls and closes like screen 2 but draws no cursor.
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                paintEntry(g);
                break;
            }
            case 5: {
                paintEntry(g);
                break;
            }
            case 6: {
                paintEntry(g);
                break;
            }
            case 7: {
                paintEntry(g);
                break;
            }
            case 8: {
                paintEntry(g);
                break;
            }
            case 9: {
                paintEntry(g);
                break;
            }
            case 10: {
                paintEntry(g);
                break;
            }
            case 11: {
                paintEntry(g);
                break;
            }
            case 12: {
                // setScreen(12) opens portrait entry 11, which paintEntry draws like the other
                // portrait screens.
                if (dialogActive) {
                    // Until the portrait reaches stage 0, the poem path below is skipped. Stage 0
                    // then hides the screen, so paint returns early from then on.
                    paintEntry(g);
                    break;
                }
                // The ticker and poem phases below follow only when no portrait is open: the
                // ticker text is followed by a vertical poem fade-in using poem line 2. The poem
                // arrays are sized to that line's length, and charsPerColumn = length/4, so the
                // glyphs fill four columns.
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                // Switches to the poem phase. The line is 20 characters long, so
                                // each array gets 20 rows and the fade starts with every colour at
                                // zero.
                                timer = 10;
                                subState = 1;
                                poemIndex = 2;
                                textDone = false;
                                dotColors = null;
                                glyphColors = null;
                                dotColors = new int[poemLines[poemIndex].length()][2];
                                glyphColors = new int[poemLines[poemIndex].length()][3];
                                // 20 / 4 gives 5 glyphs per column. A line whose length is not a
                                // multiple of 4 would spill into a fifth column.
                                charsPerColumn = poemLines[poemIndex].length() / 4;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // Clears the whole 320×240 screen to black, so the poem replaces the
                        // ticker text.
                        g.setColor(0);
                        g.fillRect(0, 0, 320, 240);
                        // four shadow passes, then the glyph pass that also advances the fade-in
                        for (int i = 0; i < 5; ++i) {
                            for (int j = 0; j < poemLines[poemIndex].length(); ++j) {
                                if (i < 4) {
                                    // The four shadow passes use the shadow colour left from the
                                    // previous frame. Colours only advance in the fifth pass
                                    // below.
                                    g.setColor(dotColors[j][0], dotColors[j][1], 0);
                                } else {
                                    g.setColor(glyphColors[j][0], glyphColors[j][1], glyphColors[j][2]);
                                    // The shadows fade in as a chain. Glyph 0 starts at once, and
                                    // each later glyph starts when the previous shadow has reached
                                    // 20, which is five steps of 4. Each shadow stops at 80.
                                    if (j == 0) {
                                        if (dotColors[j][0] < 80) {
                                            dotColors[j][0] += 4;
                                            dotColors[j][1] += 4;
                                        }
                                    } else if (dotColors[j - 1][0] >= 20 && dotColors[j][0] < 80) {
                                        dotColors[j][0] += 4;
                                        dotColors[j][1] += 4;
                                    }
                                    // The text follows the same chain. Glyph 0 rises 12 per frame,
                                    // and glyph j starts once glyph j - 1 is at 60 or more.
                                    // Because glyph j - 1 is updated earlier in the same loop,
                                    // each glyph starts four frames after the one before it.
                                    if (j == 0) {
                                        if (glyphColors[j][0] < 240) {
                                            glyphColors[j][0] += 12;
                                            glyphColors[j][1] += 12;
                                            glyphColors[j][2] += 12;
                                        }
                                    } else if (glyphColors[j - 1][0] >= 60) {
                                        if (glyphColors[j][0] < 240) {
                                            glyphColors[j][0] += 12;
                                            glyphColors[j][1] += 12;
                                            glyphColors[j][2] += 12;
                                        } else if (j == poemLines[poemIndex].length() - 1) {
                                            textDone = true;
                                        }
                                    }
                                }
                                // Columns run right to left, 50 pixels apart, and glyphs run
                                // downward within a column. With 5 per column, glyph 7 lands in
                                // column 1 at x = 270 - 50 = 220, and row 2 at y = 80 + 2 ×
                                // (fontHeight + 10). offsets[i] shifts the four shadow copies by
                                // one pixel up, down, left and right.
                                g.drawString(poemLines[poemIndex].substring(j, j + 1), 270 - j / charsPerColumn * 50 + offsets[i][0], 80 + j % charsPerColumn * (GameHelp.fontHeight + 10) + offsets[i][1], 17);
                            }
                        }
                        // After the last glyph is lit, the screen holds for 11 more frames (timer
                        // 10 down to -1) and then closes.
                        if (textDone) {
                            --timer;
                            if (timer < 0) {
                                timer = 0;
                                subState = 2;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 13: {
                paintEntry(g);
                break;
            }
            case 14: {
                paintEntry(g);
                break;
            }
            case 15: {
                paintEntry(g);
                break;
            }
            case 16: {
                paintEntry(g);
                break;
            }
            case 17: {
                paintEntry(g);
                break;
            }
            case 18: {
                paintEntry(g);
                break;
            }
            case 19: {
                paintEntry(g);
                break;
            }
            case 20: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 21: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 22: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 23: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 24: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            // drawCaption draws the caption and raises fadeLevel. The 30-frame wait starts only
            // after the fade has capped at exactly 240, which takes 36 frames from 60.
            case 25: {
                drawCaption(g);
                if (fadeLevel == 240) {
                    --timer;
                    if (timer < 0) {
                        timer = 0;
                        visible = false;
                        finished = true;
                        screenId = -1;
                        break;
                    }
                    break;
                }
                break;
            }
            case 26: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        // The picture is drawn after the narration, so it sits on top of anything
                        // ScrollText drew in the same area.
                        drawHead(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 27: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 28: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        drawHead(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 29: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 30: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 32: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            // Screen 31 shares the picture branch, but setScreen cleared headImage for it, so
            // drawHead returns without drawing.
            case 31:
            case 33: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        drawHead(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            // Every caption screen except 25 uses this branch, which is identical to case 25.
            case 34:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46: {
                drawCaption(g);
                if (fadeLevel == 240) {
                    --timer;
                    if (timer < 0) {
                        timer = 0;
                        visible = false;
                        finished = true;
                        screenId = -1;
                        break;
                    }
                    break;
                }
                break;
            }
            case 35: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        drawHead(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            // Screens 36–38 call drawHead too, but setScreen nulled headImage for them, so only
            // the narration and cursor appear.
            case 36: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        drawHead(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 37: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        drawHead(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
            case 38: {
                switch (subState) {
                    case 0: {
                        ScrollText.instance.paint(g);
                        drawHead(g);
                        if (ScrollText.instance.isFinished()) {
                            --timer;
                            if (timer < 0) {
                                subState = 1;
                                visible = false;
                                finished = true;
                                screenId = -1;
                                break;
                            }
                            break;
                        }
                        break;
                    }
                }
                if (GameHelp.frameCounter % 40 < 20) {
                    g.drawImage(cursorImage, 316, 236, 40);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Draws one frame of the portrait dialog and moves its stage on. The grow animation (stage 3)
     * takes 4 frames, the scrolling text (stage 1) repeats until key -7 moves it to stage 2, and
     * the shrink takes 4 frames before stage 0 closes the screen. Nothing is drawn if no entry is
     * open.
     */
    private void paintEntry(final Graphics g) {
        if (!dialogActive) {
            return;
        }
        switch (stage) {
            case 0: {
                // Closing here leaves screenId unchanged, unlike the other screens, which set it
                // to -1.
                dialogActive = false;
                visible = false;
                finished = true;
                break;
            }
            case 1: {
                // The 200×160 frame at (60, 40) has the same bounds as the fully grown box from
                // stage 3: centre (160, 120), half sizes 100 and 80.
                DialogUi.paintFrame(g, 60, 40, 200, 160);
                g.setColor(7352343);
                g.drawLine(63, 56, 254, 56);
                g.drawLine(63, 57, 254, 57);
                g.drawLine(110, 56, 110, 196);
                g.drawLine(111, 56, 111, 196);
                // The portrait's top-left is at (68, 60). The name image is centred at x 88 on a
                // 40×16 strip beneath it, within the column left of the divider at x 110.
                if (headImage != null) {
                    g.drawImage(headImage, 68, 60, 20);
                    g.setColor(7160351);
                    g.fillRect(68, 110, 40, 16);
                    g.drawImage(nameImage, 88, 111, 17);
                }
                g.setFont(GameHelp.font);
                g.setClip(70, 60, 180, 132);
                // -1 has all colour bits set, so the text is drawn in white.
                g.setColor(-1);
                for (int i = 0; i < wrappedLines.length; ++i) {
                    // Each line is fontHeight + 2 apart, starting at y = 90 + scrollOffset. The
                    // clip above hides lines outside the 180×132 window at (70, 60).
                    g.drawString(wrappedLines[i], 115, 40 + i * (GameHelp.fontHeight + 2) + 50 + scrollOffset, 20);
                }
                // The text moves up one pixel per frame. Once it is fully gone (20 pixels past its
                // height), it restarts at 160, below the window, so the biography loops until the
                // player closes it.
                --scrollOffset;
                if (scrollOffset < -scrollLength - 20) {
                    scrollOffset = 160;
                }
                // The clip is restored to the full screen so the right-key hint and any later
                // drawing are not cut off.
                g.setClip(0, 0, 320, 240);
                DialogUi.paintRightKey(g, 0);
                break;
            }
            case 2: {
                // From 100×80 the half sizes go 70×50, 40×20, 10×0 and then 0×0. On that fourth
                // frame the box has vanished and stage becomes 0.
                transitionWidth -= 30;
                if (transitionWidth <= 0) {
                    transitionWidth = 0;
                }
                transitionHeight -= 30;
                if (transitionHeight <= 0) {
                    transitionHeight = 0;
                }
                g.setColor(16640189);
                g.fillRect(160 - transitionWidth, 120 - transitionHeight, transitionWidth << 1, transitionHeight << 1);
                if (transitionWidth == 0 && transitionHeight == 0) {
                    stage = 0;
                    break;
                }
                break;
            }
            case 3: {
                // From 0×0 the half sizes go 30×30, 60×60, 90×80 and then 100×80. On the fourth
                // frame the box matches the frame's bounds and stage becomes 1.
                transitionWidth += 30;
                if (transitionWidth >= 100) {
                    transitionWidth = 100;
                }
                transitionHeight += 30;
                if (transitionHeight >= 80) {
                    transitionHeight = 80;
                }
                g.setColor(16640189);
                g.fillRect(160 - transitionWidth, 120 - transitionHeight, transitionWidth << 1, transitionHeight << 1);
                if (transitionWidth == 100 && transitionHeight == 80) {
                    stage = 1;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Draws the picture loaded by showPicture at the screen's top-left corner (anchor 20 is
     * TOP|LEFT). It does nothing when headImage is null.
     */
    private void drawHead(final Graphics g) {
        if (headImage == null) {
            return;
        }
        g.drawImage(headImage, 0, 0, 20);
    }

    /**
     * Prepares a caption for drawCaption. It wraps the text to 284 pixels, starts the fade at grey
     * 60, and centres the lines horizontally on x 160.
     */
    private void showCaption(final String text) {
        captionLines = GameUtil.wrapText(GameHelp.font, text, '&', 284);
        fadeLevel = 60;
        textX = 160;
        // Centres the block vertically, with lines fontHeight + 1 apart. For example, one line
        // with a 16-pixel font gives (240 - 17) / 2 = 111.
        textY = (240 - captionLines.length * (GameHelp.fontHeight + 1)) / 2;
    }

    /**
     * Draws the caption lines in grey fadeLevel and brightens it by 5 per frame. paint relies on
     * the value stopping at exactly 240 to start its close timer. The early return covers
     * fadeLevel 0, the value before any showCaption call.
     */
    private void drawCaption(final Graphics g) {
        if (fadeLevel == 0) {
            return;
        }
        g.setColor(fadeLevel, fadeLevel, fadeLevel);
        g.setFont(GameHelp.font);
        for (int i = 0; i < captionLines.length; ++i) {
            g.drawString(captionLines[i], textX, textY + i * (GameHelp.fontHeight + 1), 17);
        }
        // From 60, thirty-six steps of 5 reach 240, where the clamp holds it.
        fadeLevel += 5;
        if (fadeLevel >= 240) {
            fadeLevel = 240;
        }
    }

    /**
     * A static method, so it cannot reach instance state. It only configures the shared ScrollText
     * instance with a 256x176 box at (32, 32), which is centred on a 320x240 screen.
     */
    private static void showText(final String text) {
        ScrollText.instance.setup(GameHelp.font, text, 32, 32, 256, 176);
    }

    /**
     * Call once per frame. After a screen closes by itself, finished stays true while delayCounter
     * counts down from 10, and it is cleared on the 11th call.
     */
    public final void update() {
        // delayCounter-- is reached only while finished is true and visible is false, so the
        // countdown does not move while a screen is showing.
        if (finished && !visible && delayCounter-- <= 0) {
            finished = false;
        }
    }
}
