package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.phone.Block117;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIUrl;
import cn.cerc.ui.vcl.ext.UIGroupBox;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.admin.core.agent.OurInfoAgent;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.services.SupPartInfoAgent;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.oa.OaServices;
import site.obvoro.common.scm.ScmServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.purchase.ShoppingRecord;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.other.BlockAD;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.mall.config.MallConfig;
import site.obvoro.mall.ui.UIProSearchTitle;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {
    private static final Logger log = LoggerFactory.getLogger(TFrmProSearch.class);
    /**
     * Shared with SupPartInfoAgent, so any change to it also changes the codes and labels shown
     * here. Its keys are the salesStatus codes used in the links below; "-2" is never shown as a
     * tab.
     */
    public static final Map<String, String> items = SupPartInfoAgent.items;

    /**
     * Builds the commoditySearch query. Callers pass "" for filters they don't use. submit=search
     * is always added, so the target handles every link built here as a search.
     */
    private static UrlRecord getUrlRecord(String brand, String class1, String class2, String searchText) {
        UrlRecord url = new UrlRecord();
        url.putParam("brand", brand);
        url.putParam("class1", class1);
        url.putParam("class2", class2);
        url.putParam("searchBox", searchText);
        url.putParam("submit", "search");
        return url;
    }

    // 在线商城
    public IPage moreGoods() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addScriptFile("js/commodityClassification-4.js");
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("在线订货");

        // 判断是否存在默认预定的供应商
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        //挑选使用和存储该供应商
        String newSupCode = getRequest().getParameter("code");
        // Only a non-empty code parameter replaces the stored default supplier. This is saved
        // before MallConfig.getSupCode is read below.
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }

        //获取当前自己的指定供应商
        String supCode = MallConfig.getSupCode(this);
        // Without a configured supplier, falls back to the default book.
        if (supCode == null || "".equals(supCode)) {
            supCode = ts.getAndSetDefaultBook();
        }
        try {
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
                // post() is called right away, so supCode is stored even when the request returns
                // early through the redirect below.
                buff.setValue("supCode", supCode);
                buff.post();

                jspPage.addScriptCode(html -> html.print("pageInit();"));  // 初始化函数
                ServiceSign svr;//服务返回结果集
                DataSet dataOut;//服务返回结果集内容
                DataRow record;
                String salesStatus = getRequest().getParameter("salesStatus");//上架状态
                String searchText = jspPage.getValue(buff, "searchBox");
                String supCorpNo = this.getSupCorpNo(supCode);
                String submit = getRequest().getParameter("submit");
                //如果submit不为空，显示查询的产品信息
                if (submit != null && !"".equals(submit)) {
                    buff.setValue("searchBox", searchText);
                    return new RedirectPage(this, String.format("TFrmProSearch.commoditySearch?code=%s&submit=true", supCode));
                }
                //渲染标题
                header.addRightMenu("TFrmProSearch.mallIndex", String.format("<img src='%s' />商城首页", ImageConfig.icon_shopIndex()));
                header.addRightMenu("TFrmProSearch", String.format("<img src='%s' />切换供应商", ImageConfig.icon_switch_gray()));

                //搜索框
                UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
                searchTitle.setAction("TFrmProSearch.moreGoods");
                searchTitle.addHiddenInput("salesStatus", salesStatus);

                searchTitle.setFormId("dropLoadForm");
                searchTitle.setSearchValue(searchText);

                //商品上架分类
                UIGroupBox uiStatus = new UIGroupBox(jspPage.getContent());
                uiStatus.setCssClass("salesStatus");
                Block117 block117 = new Block117(uiStatus);
                for (String item : items.keySet()) {
                    if ("-2".equals(item)) {
                        continue;
                    }
                    // salesStatus comes straight from the request and is compared with each map
                    // key. Only the matching tab gets the "active" class.
                    if (salesStatus.equals(item)) {
                        //选中样式
                        block117.addUrl(items.get(item), String.format("window.location.href = \"TFrmProSearch.moreGoods?salesStatus=%s\"", item)).setCssClass("active");
                    } else {
                        block117.addUrl(items.get(item), String.format("window.location.href = \"TFrmProSearch.moreGoods?salesStatus=%s\"", item));
                    }
                }

                // 检索当前购物车，寻找购物车中为当前供应商的数据
                ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);

                this.updateShop(jspPage, shop, supCode);
                // The cart is read after updateShop has run for this supplier. Its TbNo is used to
                // fetch the supplier's CusType_ for this customer.
                ShoppingRecord item = shop.read(TBType.DE);
                //	执行服务
                RemoteToken config = new RemoteToken(this, supCorpNo);
                String tbNo = item.getTbNo();
                svr = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                //	得到类型
                int cusType = svr.dataOut().head().getInt("CusType_");
                DataRow headIn = new DataRow();
                headIn.setValue("SupCode_", supCode);
                headIn.setValue("CusType_", cusType);
                headIn.setValue("Classify_", 1);
                // "99" and "98" are not passed as SalesStatus_. They switch the list to the sales_
                // and PartViewTop_ filters. Any other code is passed through unchanged.
                if ("99".equals(salesStatus)) {
                    headIn.setValue("sales_", 1);
                } else if ("98".equals(salesStatus)) {
                    headIn.setValue("PartViewTop_", true);
                } else {
                    headIn.setValue("SalesStatus_", salesStatus);
                }

                svr = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                //	店铺产品
                dataOut = svr.dataOut();
                record = dataOut.head();
                jspPage.setMessage(record.getString("message"));

                //	是否授权
                boolean linkCard = "".equals(getLinkCard(supCorpNo));
                if (linkCard) {
                    // Rewinds to the first row so that fetch() visits every record.
                    dataOut.first();
                    while (dataOut.fetch()) {
                        dataOut.setValue("GoodUP_", "未授权");
                    }
                }

                UIGroupBox uiSroll = new UIGroupBox(jspPage.getContent());
                uiSroll.setCssClass("scrollArea");
                showProduct_pc(jspPage, supCode, dataOut, uiSroll, linkCard);
            }

        } catch (Exception e) {
            // Unlike mallIndex, a failure here stays on the page and shows the message instead of
            // redirecting.
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }

    // 在线商城
    public IPage mallIndex() {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");
        jspPage.addScriptFile("js/mallIndex.js");

        jspPage.addCssFile("css/mallIndex.css");
        jspPage.addCssFile("js/swiper/swiper2.css");//轮播js文件
        jspPage.addScriptFile("js/swiper/swiper2.min.js");

        jspPage.addScriptFile("jui/phone/phone-block.js");

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("在线订货");
        jspPage.addScriptCode(html -> {
            html.println("initSwiper();");
            //改变页头的位置
            html.println("$('.block601').css('position', 'relative');");
            html.println("setTimeout(function(){");
            //隐藏头部图标
            html.println("  $('#rightSide').hide();");
            html.println("    $('.titel_top img').css('margin-left','6em');");
            html.println("    $('.logo_box').css('width','23.2em');");
            html.println("},200);");
        });

        try {
            // 判断是否存在默认预定的供应商
            TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
            //挑选使用和存储该供应商
            String newSupCode = getRequest().getParameter("code");
            if (newSupCode != null && !"".equals(newSupCode)) {
                ts.saveEasyDefaultBook(newSupCode);
            }

            //获取当前自己的指定供应商
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode)) {
                supCode = ts.getAndSetDefaultBook();
            }

            // 检索当前购物车，寻找购物车中为当前供应商的数据
            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            this.updateShop(jspPage, shop, supCode);

            ShoppingRecord record = shop.read(TBType.DE);
            // Stores the current cart number under the TFrmTranDE.modify form key.
            try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
                buff1.setValue("tbNo", record.getTbNo());

            }

            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
                String searchText = jspPage.getValue(buff, "searchBox");
                String submit = getRequest().getParameter("submit");

                //如果submit不为空，显示查询的产品信息
                if (submit != null) {
                    buff.setValue("searchBox", searchText);
                    return new RedirectPage(this, String.format("TFrmProSearch.commoditySearch?code=%s&submit=true", supCode));
                }

                // 购物车重新加载、提示信息转移
                if (buff.hasValue("msg")) {
                    jspPage.setMessage(buff.getString("msg"));
                    buff.setValue("msg", "");
                }
            }

            //获取供应商公司编号
            String supCorpNo = this.getSupCorpNo(supCode);
            RemoteToken config = new RemoteToken(this, supCorpNo);

            ServiceSign svr;
            DataSet dataOut;

            svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            //搜索框
            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.mallIndex");
            searchTitle.setFormId("form2");
            OurInfoAgent bookAgent = Application.getBean(OurInfoAgent.class);
            String cropLogo = bookAgent.getCorpLogo(this, supCorpNo);
            if (!ImageConfig.newDefaultCorpNoLogo().equals(cropLogo)) {
                searchTitle.setImg(cropLogo);
            }

            UIGroupBox content = new UIGroupBox(jspPage.getContent());
            content.setId("content");

            // 广告及分类
            UIGroupBox uiAd = new UIGroupBox(content);
            uiAd.setCssClass("adBox");
            //	1.商品分类
            UIGroupBox classBox = new UIGroupBox(uiAd);
            classBox.setCssClass("class_block");
            UISpan classSpan = new UISpan(classBox);
            classSpan.setText("商品类别");

            Block117 block117 = new Block117(classBox);
            DataSet partClassList = svr.dataOut();
            //判断余数
            int partBorder = partClassList.size() % 2 == 0 ? 2 : 1;
            while (partClassList.fetch()) {
                // recNo starts at 1, so the first five categories become hot search terms.
                if (partClassList.recNo() <= 5) {
                    searchTitle.addHot(partClassList.getString("Class1_"));
                }
                UISpan span1 = block117.addUrl(String.format("<img src='%s' target='_blank'/>%s", ImageConfig.icon_classType(), partClassList.getString("Class1_")),
                        String.format("javascript:location.href=\"TFrmProSearch.commoditySearch%s\"", getUrlRecord("", partClassList.getString("Class1_"), "", ""
                        ).getUrl()));
                if (partClassList.recNo() > partClassList.size() - partBorder) {
                    span1.setCssClass("lastChild");
                }
            }

            //	2.广告
            svr = ScmServices.TAppSupInfo.getSupCorpNoAD.callLocal(this, DataRow.of(
                    "Source_", "pc",
                    "SupCorpNo_", supCorpNo,
                    "SrcType_", 5));
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            dataOut = svr.dataOut();
            BlockAD bk601;
            // With no ads from the service, a single default picture fills the 220-high block.
            if (dataOut.eof()) {
                bk601 = new BlockAD(uiAd);
                bk601.setHeight(220);
                bk601.addImage(ImageConfig.EASY_PIC_5_PC());
            } else {
                bk601 = new BlockAD(uiAd);
                bk601.setHeight(220);
                // Picks up to five ads in random order without repeats. Each shown row is deleted,
                // so it can't be drawn again, and the loop ends early when the set runs out. For
                // example, 3 ads give 3 images and 8 ads give 5.
                for (int c = 0; c < 5 && dataOut.size() > 0; c++) {
                    // The +1 moves the random index onto recNo, which starts at 1.
                    dataOut.setRecNo(Utils.random(dataOut.size()) + 1);
                    bk601.addImage(dataOut.getString("FileUrl_"));
                    dataOut.delete();
                }
            }

            //	3.新闻
            UIGroupBox newsBlock = new UIGroupBox(uiAd);
            newsBlock.setCssClass("newsBlcok");
            UIGroupBox concatBox = new UIGroupBox(newsBlock);
            concatBox.setCssClass("concatBox");
            new UIImage(concatBox).setSrc(ImageConfig.shopping_Telephone());
            UIGroupBox concat = new UIGroupBox(concatBox);
            concat.setCssClass("concat");
            new UISpan(concat).setText("客服电话");
            new UISpan(concat).setText("400-555-0100");

            UIGroupBox collectBox = new UIGroupBox(newsBlock);
            collectBox.setCssClass("collectBox");
            new UIImage(collectBox).setSrc(ImageConfig.shopping_MyCollect());
            UIGroupBox collect = new UIGroupBox(collectBox);
            collect.setCssClass("collect");
            UIUrl collectA = new UIUrl(collect).setHref("TFrmProSearch.myCollect");
            new UISpan(collectA).setText("我的收藏");
            new UIImage(collectA).setSrc(ImageConfig.shopping_MoreRight());

            UIGroupBox newsTitle = new UIGroupBox(newsBlock);
            newsTitle.setCssClass("newsTitle");
            new UISpan(newsTitle).setText("新闻公告");
            UIUrl newsMore = new UIUrl(newsTitle);
            newsMore.setHref("TFrmProSearch.newsMore");
            new UISpan(newsMore).setText("更多");
            new UIImage(newsMore).setSrc(ImageConfig.shopping_MoreRight());

            UIGroupBox newsList = new UIGroupBox(newsBlock);
            newsList.setCssClass("newsList");
            //供应商查询新闻接口 TAppJournalism
            svr = OaServices.TAppJournalism.searchAllNews.callRemote(config);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            DataSet newDataOut = svr.dataOut();
            // Rewinds so the fetch loop starts at the first news row.
            newDataOut.first();

            UIGroupBox newsItems = new UIGroupBox(newsList);
            newsItems.setCssClass("newsItems");
            // One UrlRecord is reused for every news row, with its title and supplier parameters
            // set again on each pass.
            UrlRecord newsUrl = new UrlRecord();
            newsUrl.setSite("TFrmProSearch.newsDetails");
            while (newDataOut.fetch()) {
                newsUrl.putParam("title", newDataOut.getString("Title_"));
                newsUrl.putParam("supCorpNo", supCorpNo);
                newsUrl.putParam("supCode", supCode);
                UIGroupBox newsItem = new UIGroupBox(newsItems);
                newsItem.setCssClass("newsItem");
                UIUrl newsA = new UIUrl(newsItem);
                newsA.setHref(newsUrl.getUrl());
                new UIImage(newsA).setSrc(ImageConfig.shopping_NewsTip());
                new UISpan(newsA).setText(newDataOut.getString("Title_"));
            }

            // 商品列表
            header.addRightMenu("TFrmProSearch", "切换供应商");

            // This is the same cart record read before the buffers were opened. Its TbNo yields
            // the CusType_ that selects this customer's prices and parts.
            String tbNo = record.getTbNo();
            svr = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            //	得到类型
            int cusType = svr.dataOut().head().getInt("CusType_");

            SupPartInfoAgent supPartAgent = Application.getBean(SupPartInfoAgent.class);
            List<SupPartInfoAgent.PartInfo> partInfoList = supPartAgent.getPartInfoList(this, supCode, cusType, 10);

            //	是否授权
            boolean linkCard = "".equals(this.getLinkCard(supCorpNo));
            for (SupPartInfoAgent.PartInfo partInfo : partInfoList) {
                String item = partInfo.getItem();
                DataSet dataOut2 = new DataSet().setJson(partInfo.dataSet());
                // Groups without parts are skipped, so no empty title box is drawn.
                if (dataOut2.eof()) {
                    continue;
                }
                UIGroupBox uiItemBox = new UIGroupBox(content);
                uiItemBox.setCssClass("commodityItemBox");
                UIGroupBox uiTitle = new UIGroupBox(uiItemBox);
                uiTitle.setCssClass("item-boxTitle");
                new UISpan(uiTitle).setText(items.get(item));

                // The "更多" link opens moreGoods on this group's status code and passes the
                // supplier code, which moreGoods saves again as the default.
                String url1 = String.format("TFrmProSearch.moreGoods?salesStatus=%s&code=%s", item, supCode);
                new UIUrl(uiTitle).setText("更多<i></i>").setHref(url1);

                showProduct_pc(jspPage, supCode, dataOut2, uiItemBox, linkCard);
            }
        } catch (DataValidateException | SupNotFindException e) {
            log.info(e.getMessage(), e);
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE")) {
                buff.setValue("msg", e.getMessage());
            }
            return new RedirectPage(this, "TFrmTranDE");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE")) {
                buff.setValue("msg", e.getMessage());
            }
            return new RedirectPage(this, "TFrmTranDE");
        }
        return jspPage;
    }

}
