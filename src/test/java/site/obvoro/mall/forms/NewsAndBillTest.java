/*
 * Drives the supplier's news pages and account statement pages in TFrmProSearch through
 * TestHost.body and checks the HTML each one returns. One @BeforeAll seeds all the data: eight
 * news rows, the supplier link from each side, the buyer user's current supplier, and seven trade
 * rows. The tests then share that data. The news tests cover PC paging, a page number that is not
 * a number, the phone list and one item's detail. The bill tests check the monthly summary against
 * the per-document detail and its totals.
 */
package site.obvoro.mall.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static site.obvoro.mall.TestHost.body;
import static site.obvoro.mall.TestHost.enc;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.IHandle;
import site.obvoro.mall.TestDb;

/**
 * The supplier's news and the account statement: buyer 430001 buys from supplier 430011 (K11 in its
 * books, its current supplier), where it is customer C43. The supplier has 8 news items (新闻1 oldest … 新闻8
 * newest, 新闻7 an outside link) and C43 has documents in January and February 2024.
 */
public class NewsAndBillTest {
    /**
     * The first user of the buyer. setUp sets it before any test runs, and most tests request
     * pages as this user.
     */
    private static IHandle buyer;

    @BeforeAll
    public static void setUp() {
        buyer = TestDb.handle("430001", "43000101");
        // All eight news items go into a single multi-row insert. The separator is left off before
        // the first tuple.
        StringBuilder news = new StringBuilder(
                "insert into t_journalism (CorpNo_,Title_,NewsUrl_,LinkUrl_,Value_,UpdateDate_) values ");
        // Item i gets month i in UpdateDate_, so a higher number means newer. The zero-padded
        // format only yields a valid month while i stays at 9 or below. Only item 7 gets a
        // LinkUrl_; the others get SQL null.
        for (int i = 1; i <= 8; i++)
            news.append(String.format("%s('430011','新闻%d','img/n%d.png',%s,'<p>正文%d</p>','2024-0%d-01 08:00:00')",
                    i > 1 ? "," : "", i, i, i == 7 ? "'https://news.test/7'" : "null", i, i));
        // supinfo points K11 at 430011 from the buyer's side, cusinfo points C43 at 430001 from
        // the supplier's side, and the s_mall_config supCode row makes K11 this user's current
        // supplier. The last trade row belongs to customer OTHER, so a correct statement must
        // leave it out.
        TestDb.execute(buyer, news.toString(),
                "insert into supinfo (CorpNo_,Code_,ShortName_,VineCorp_) values ('430001','K11','四三商','430011')",
                "insert into cusinfo (CorpNo_,Code_,ShortName_,VineCorp_) values ('430011','C43','四三买家','430001')",
                "insert into s_mall_config (CorpNo_,UserCode_,Key_,Value_) values ('430001','43000101','supCode','K11')",
                "insert into t_cus_trade (CorpNo_,CusCode_,TBDate_,TBNo_,TB_,Amount_) values"
                        + " ('430011','C43','2024-01-05','BE43001','BE',1000), ('430011','C43','2024-01-10','AG43001','AG',100),"
                        + " ('430011','C43','2024-01-20','AR43001','AR',600), ('430011','C43','2024-02-03','BE43002','BE',500),"
                        + " ('430011','C43','2024-02-04','AJ43001','AJ',-20), ('430011','C43','2024-02-05','AR43002','AR',300),"
                        + " ('430011','OTHER','2024-02-05','BE43003','BE',999)");
    }

    @Test
    public void newsMorePagesTheNewsNewestFirst() {
        String page1 = body(buyer, "TFrmProSearch.newsMore");
        // Splitting on the block class and subtracting one counts how often it occurs. With 8
        // items at 6 per page, page 1 holds 6 and page 2 holds the remaining 2.
        assertEquals(6, page1.split("class='block_img_div'").length - 1, page1);
        // Newest first: item 8, the latest month, comes before item 3, and items 2 and 1 fall onto
        // page 2.
        assertTrue(page1.indexOf("<div>新闻8</div>") < page1.indexOf("<div>新闻3</div>"), page1);
        assertFalse(page1.contains("<div>新闻2</div>"), page1);
        assertTrue(page1.contains("<span>共8条记录</span><span>共2页</span><span>每页6条</span>"), page1);
        assertTrue(page1.contains("<a href='TFrmProSearch.newsMore?supCorpNo=430011&supCode=K11&pageno=1'>首页</a>"), page1);
        assertTrue(page1.contains("<a href='TFrmProSearch.newsMore?supCorpNo=430011&supCode=K11&pageno=2'>末页</a>"), page1);
        assertTrue(page1.contains("<option value='1' selected>1</option><option value='2'>2</option>"), page1);
        assertTrue(page1.contains("onclick='window.open(\"https://news.test/7\", \"_blank\")'"), page1);
        // The detail link carries the URL-encoded title, and its quotes come out as the &#39;
        // entity.
        assertTrue(page1.contains("location.href=&#39;TFrmProSearch.newsDetails?supCorpNo=430011&supCode=K11&title="
                + enc("新闻8") + "&#39;"), page1);

        String page2 = body(buyer, "TFrmProSearch.newsMore?pageno=2");
        assertEquals(2, page2.split("class='block_img_div'").length - 1, page2);
        assertTrue(page2.contains("<div>新闻2</div>") && page2.contains("<div>新闻1</div>"), page2);
        assertTrue(page2.contains("<option value='2' selected>2</option>"), page2);
    }

    @Test
    public void newsMoreWithNonNumericPageShowsMessage() {
        String page = body(buyer, "TFrmProSearch.newsMore?pageno=x");
        // The page shows the message of the number-parse failure for "x" and drops the list
        // container entirely.
        assertTrue(page.contains("<div role='message'>For input string: \"x\"</div>"), page);
        assertFalse(page.contains("newsListBox"), page);
    }

    @Test
    public void phoneNewsListsEveryItem() {
        String page = body(buyer, "TFrmProSearch.newsMore?device=phone");
        // The phone view does not page, so all 8 items appear in one response.
        assertEquals(8, page.split("class='block115'").length - 1, page);
        assertTrue(page.contains("<span onclick='openWindow(\"https://news.test/7\")'>新闻7</span>"), page);
        assertTrue(page.contains("<span onclick='javascript:location.href=\"TFrmProSearch.newsDetails?title="
                + enc("新闻1") + "\"'>新闻1</span>"), page);
    }

    @Test
    public void newsDetailsShowsTitleTimeAndBody() {
        String page = body(buyer, "TFrmProSearch.newsDetails?title=" + enc("新闻3"));
        // The publish time is item 3's UpdateDate_ as stored, and the body is its Value_ HTML
        // inserted unescaped.
        assertTrue(page.contains("<label>新闻3</label><span>发布时间：2024-03-01 08:00:00</span>"
                + "<div><span><p>正文3</p></span></div>"), page);
        assertTrue(page.contains("<a href='TFrmProSearch.newsMore'>新闻列表</a>"), page);
    }

    @Test
    public void checkBillShowsMonthlyLinesLinkingToDetail() {
        // The supplier's short name field is filled in from supCode K11.
        String page = body(buyer, "TFrmProSearch.checkBill?supCode=K11&YMFrom=202401&YMTo=202402&submit=search");
        assertTrue(page.contains("value='四三商'"), page);
        String link = "<a href='TFrmProSearch.showBillDetail?cusCode=C43&supCorpNo=430011&ymFrom=202401&ymTo=202402'"
                + " target='_blank'>";
        // First month for C43: opening 0, sales 1000, returns 100, receipts 600, adjustment 0,
        // closing 0 + 1000 − 100 − 600 = 300. The closing figure is the link into the document
        // detail.
        assertTrue(page.contains("<td align='right'>0</td><td align='right'>1000</td><td align='right'>100</td>"
                + "<td align='right'>600</td><td align='right'>0</td><td align='right'>" + link + "300</a>"), page);

        // another user of the buyer, the months not chosen: this month
        String now = YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
        // A second user of the same buyer who has chosen no months.
        String first = body(TestDb.handle("430001", "43000102"), "TFrmProSearch.checkBill?supCode=K11");
        assertTrue(first.contains("id='YMFrom' name='YMFrom' value='" + now + "'"), first);
        // The question mark is escaped because split takes a regular expression. With both ends
        // set to the current month there is exactly one line, so exactly one detail link.
        assertEquals(1, first.split("showBillDetail\\?").length - 1, first);
        assertTrue(first.contains("ymFrom=" + now + "&ymTo=" + now + "' target='_blank'>"), first);
    }

    @Test
    public void showBillDetailListsTheDocumentsAndTotals() {
        String page = body(buyer, "TFrmProSearch.showBillDetail?cusCode=C43&supCorpNo=430011&ymFrom=202401&ymTo=202402");
        // The month range 202401 to 202402 expands to the first day of the first month and the
        // last day of the last month, which is the 29th because that February falls in a leap
        // year.
        assertTrue(page.contains("value='2024-01-01'") && page.contains("value='2024-02-29'"), page);
        // Six centred cells means six document rows, matching C43's six trades. The OTHER
        // customer's row and a per-row total line are both absent.
        assertEquals(6, page.split("<td align='center'>").length - 1, page);
        assertFalse(page.contains("BE43003") || page.contains("<td>合计</td>"), page);
        assertTrue(page.contains("<td>2024-01-10</td><td>AG43001</td><td>退货单</td><td align='right'>0</td>"
                + "<td align='right'>100</td><td align='right'>0</td><td align='right'>0</td>"), page);
        assertTrue(page.contains("<td>2024-02-05</td><td>AR43002</td><td>收款单</td>"), page);
        assertTrue(page.contains("数据合计"), page);
        // Totals across both months: sales 1000 + 500 = 1500, returns 100, adjustment −20,
        // receipts 600 + 300 = 900. The payable is 1500 − 100 − 20 − 900 = 480.
        assertTrue(page.contains("销售额：<strong>1,500.00</strong>") && page.contains("退货额：<strong>100.00</strong>")
                && page.contains("调整额：<strong>-20.00</strong>") && page.contains("收款额：<strong>900.00</strong>")
                && page.contains("应付账款：<strong>480.00</strong>"), page);
    }
}
