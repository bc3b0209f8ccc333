/*
 * Shop maintenance service for the current corporation's linked shops and the warehouses mapped to
 * each shop. search lists shops from s_link_shop_info. append, modify, adminModify, saveImage and
 * deleteImage change one shop row through EntityOne. The CWCode methods keep the shop-to-warehouse
 * rows (ShopCWCodeEntity) keyed by shop code, type and warehouse code. append, modify and
 * adminModify clear every IShopPlatformMimrc bean after writing. Those three and both image
 * methods re-send the current row through MimrcMallUserOrder.syncShopInfo when the shop's platform
 * is of type 自营平台.
 */
package site.obvoro.mall.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoOSS;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.security.Permission;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.ObvoroOss;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.entity.LinkShopInfoEntity;
import site.obvoro.common.core.other.OrderChannel;
import site.obvoro.common.mall.MimrcMallUserOrder;
import site.obvoro.common.mall.bo.IShopPlatform;
import site.obvoro.common.mall.bo.IShopPlatformMimrc;
import site.obvoro.common.mall.bo.ShopPlatformList;
import site.obvoro.common.mall.entity.PlatformType;
import site.obvoro.common.mall.entity.ShopCWCodeEntity;
import site.obvoro.common.mall.entity.ShopStatus;

@LastModified(name = "王明", date = "2023-12-12")
@Description("电商店铺服务")
@Component
@Scope("prototype")
public class SvrLinkShop extends CustomService {
    /**
     * 查询店铺
     *
     */
    public DataSet search(IHandle handle, DataRow headIn) {
        // Builds the query step by step; each optional filter is added only when its key has a
        // value, so an empty headIn returns every shop of the corporation.
        BuildQuery builder = new BuildQuery(this);
        builder.add("select * from %s", "s_link_shop_info");

        // A caller-supplied CorpNo_ overrides the session corporation, so shops of another
        // corporation can be listed this way.
        builder.byField("corp_no_", headIn.hasValue("CorpNo_") ? headIn.getString("CorpNo_") : getCorpNo());
        if (headIn.hasValue("MaxRecord_")) {
            builder.setMaximum(headIn.getInt("MaxRecord_"));
        }
        if (headIn.hasValue("SearchText_")) {
            // SearchText_ is matched against the five listed columns through byLink, so a hit in
            // any of them returns the row.
            builder.byLink(new String[]{"shop_code_", "shop_name_", "platform_", "owner_id_", "remark_"}, headIn.getString("SearchText_"));
        }
        if (headIn.hasValue("PlatForm_")) {
            builder.byField("platform_", headIn.getString("PlatForm_"));
        }
        if (headIn.hasValue("status_")) {
            builder.byField("status_", headIn.getString("status_"));
        }

        // 搜索时根据排序进行显示
        if (headIn.hasValue("IsSortShow_") && headIn.getBoolean("IsSortShow_")) {
            // In MySQL, ordering by -sort_ descending sorts non-null sort_ values ascending while
            // NULLs come last, so shops without a display order fall behind ordered ones; ties
            // break on shop_code_.
            builder.setOrderText("order by -sort_ desc,shop_code_");
        } else {
            builder.setOrderText("order by shop_code_");
        }
        DataSet ds = builder.open();
        return ds.setState(1).disableStorage();
    }

    /**
     * 新增店铺
     *
     */
    public boolean append() throws DataException, WorkingException {
        // Reads all input from the request head instead of parameters, and reports the generated
        // shop code back through dataOut.
        DataRow headIn = dataIn().head();

        //店铺名称不允许空
        DataValidateException.stopRun("店铺名称不允许为空", !headIn.hasValue("shop_name_"));
        String shop_name = headIn.getString("shop_name_");

        //校验所属平台
        DataValidateException.stopRun("所属平台不允许为空", !headIn.hasValue("platform_"));
        String platform = headIn.getString("platform_");

        //校验店铺代码
        String owner_id = headIn.getString("owner_id_");
        // Only the TB, TM, JD and PIN_DUO_DUO channels must carry an owner id; for any other
        // platform an empty owner id is replaced by the shop name below.
        if (platform.equals(OrderChannel.TB.name()) ||
                platform.equals(OrderChannel.TM.name()) ||
                platform.equals(OrderChannel.JD.name()) ||
                platform.equals(OrderChannel.PIN_DUO_DUO.name())) {
            DataValidateException.stopRun("店铺代码不允许为空", Utils.isEmpty(owner_id));
        }
        if (Utils.isEmpty(owner_id)) {
            owner_id = shop_name;
        }
        // Effectively final copy so the lambdas below can capture the possibly replaced value.
        String ownerId = owner_id;

        //校验唯一店铺
        IShopPlatform shopPlatform = ShopPlatformList.getShopPlatform(platform);
        // A 自营平台 platform may hold only one shop, so any existing row with that platform stops the
        // insert.
        if (shopPlatform.getPlatformType().equals(PlatformType.自营平台)) {
            EntityOne.open(this, LinkShopInfoEntity.class,
                    where -> where.eq("platform_", platform)
            ).isPresentThrow(() -> new DataQueryException(String.format("已存在%s店铺，不允许重复添加！", shopPlatform.getName())));
        }

        //校验重复店铺代码
        EntityOne.open(this, LinkShopInfoEntity.class,
                where -> where.eq("platform_", platform)
                        .eq("owner_id_", ownerId)
        ).isPresentThrow(
                () -> new DataQueryException(String.format("当前平台已存在%s 店铺代码，不允许重复添加！", ownerId))
        );

        //聚水潭店铺编号不允许为空
        boolean isJST = platform.equals(OrderChannel.JST_OPEN.name());
        // JST_OPEN shops must bring their own shop_code_, because the generated code is never used
        // for them.
        DataValidateException.stopRun("聚水潭店铺编号不允许为空！", isJST && !headIn.hasValue("shop_code_"));

        //自动获取最新的店铺代码
        String shopCode = headIn.hasValue("shop_code_") ? headIn.getString("shop_code_") : this.getShopCode(this.getCorpNo());

        //店铺实体
        EntityOne<LinkShopInfoEntity> entity = EntityOne
                .open(this, LinkShopInfoEntity.class, shopCode)
                .isPresentThrow(() -> new DataQueryException(String.format("%s 店铺已存在 ", shopCode)));
        // isPresentThrow above has already ruled out an existing row, so this always inserts; new
        // shops start as 待启用 and non-test.
        entity.orElseInsert(item -> {
                    item.setCorp_no_(this.getCorpNo());
                    item.setShop_code_(shopCode);
                    item.setPlatform_(platform);
                    item.setIs_test_(false);
                    item.setOwner_id_(ownerId);
                    item.setShop_name_(shop_name);
                    item.setStatus_(ShopStatus.待启用.ordinal());
                    item.setRemark_(headIn.getString("remark_"));
                });

        //清除店铺缓存
        this.clearShopCache();

        //同步自营店铺
        if (shopPlatform.getPlatformType().equals(PlatformType.自营平台)) {
            // Uses the row just inserted as the data sent to the 自营平台 side.
            new MimrcMallUserOrder(this).syncShopInfo(shopPlatform, entity.dataSet().current());
        }

        dataOut().head().setValue("shop_code_", shopCode);
        return true;
    }

    /**
     * Derives the next code from the greatest existing code, in the form corpNo-NNN. Example: corp
     * 911001 with max code 911001-011 takes suffix 011, adds one and pads to 911001-012. With no
     * shops yet the result is corpNo-001.
     */
    private String getShopCode(String corpNo) {
        int seq = 1;

        //从店铺表取最大的店铺代码
        MysqlQuery cdsTmp = new MysqlQuery(this);
        cdsTmp.add("select * from %s", "s_link_shop_info");
        cdsTmp.add("where corp_no_='%s'", this.getCorpNo());
        // Codes share a prefix and a three-digit suffix, so descending string order also puts the
        // highest number first.
        cdsTmp.add("order by shop_code_ desc");
        cdsTmp.setMaximum(1);
        cdsTmp.open();
        if (!cdsTmp.eof()) {
            String maxCode = cdsTmp.getString("shop_code_");
            // Start corpNo.length()+2 and length maxCode.length()-corpNo.length()-1 address the
            // part after the dash when the start is 1-based, as the trace in main sets up; a
            // non-numeric suffix parses to 0 and restarts at seq 1.
            String increment = Utils.copy(maxCode, corpNo.length() + 2, maxCode.length() - corpNo.length() - 1);
            seq = Utils.strToIntDef(increment, 0) + 1;
        }

        // Prefixes zeros, and the copy keeps the last three characters, e.g. seq 12 gives 00012
        // and then 012.
        String padded = ("000" + Utils.intToStr(seq));
        return corpNo + "-" + Utils.copy(padded, padded.length() - 2, 3);
    }

    @DataValidate("shop_code_")
    public boolean download() throws DataException, WorkingException {
        // Returns every column of the shop row in the output head; an unknown code raises
        // DataQueryException.
        DataRow headIn = dataIn().head();
        String shopCode = headIn.getString("shop_code_");
        EntityOne<LinkShopInfoEntity> entity = EntityOne
                .open(this, LinkShopInfoEntity.class, shopCode)
                .isEmptyThrow(() -> new DataQueryException(String.format("%s 店铺不存在 ", shopCode)));
        dataOut().head().copyValues(entity.dataSet().current());
        return true;
    }

    @DataValidates({
            @DataValidate("shop_code_"),
            @DataValidate("platform_")
    })
    public boolean modify() throws DataException, WorkingException {
        // platform_ and shop_code_ are required; most other fields are written from headIn whether
        // present or not, while hot_word_, warehouse_code_, customer_id_ and exchange_ change only
        // when supplied.
        DataRow headIn = dataIn().head();
        String shopCode = headIn.getString("shop_code_");
        String platform = headIn.getString("platform_");
        boolean isTest = headIn.getBoolean("is_test_");

        EntityOne<LinkShopInfoEntity> entity = EntityOne.open(this, LinkShopInfoEntity.class, shopCode)
                .isEmptyThrow(() -> new DataQueryException(String.format("%s 店铺不存在 ", shopCode)));

        // 状态由0改为1时，创建销售主仓
        boolean isEffect = entity.get().getStatus_() == ShopStatus.待启用.ordinal()
                && headIn.getInt("status_") == ShopStatus.启用.ordinal();

        // isEffect must be computed before this update, since the update overwrites status_ and
        // the old value would be lost.
        entity.update(item -> {
            item.setPlatform_(platform);
            item.setIs_test_(isTest);
            item.setStatus_(headIn.getInt("status_"));
            item.setRemark_(headIn.getString("remark_"));
            item.setCus_code_(headIn.getString("cus_code_"));
            item.setService_tel_(headIn.getString("service_tel_"));
            item.setWhite_list_(headIn.getString("white_list_"));
            item.setBusiness_tel_(headIn.getString("business_tel_"));
            item.setAddress_(headIn.getString("address_"));
            item.setIntroduce_(headIn.getString("introduce_"));
            item.setBusiness_qq_wpa_(headIn.getString("business_qq_wpa_"));
            item.setAuthorized_brand_(headIn.getString("authorized_brand_"));
            item.setAuthorized_class_(headIn.getString("authorized_class_"));
            if (headIn.hasValue("hot_word_")) {
                item.setHot_word_(headIn.getString("hot_word_"));
            }
            if (headIn.hasValue("warehouse_code_")) {
                item.setWarehouse_code_(headIn.getString("warehouse_code_"));
            }
            if (headIn.hasValue("customer_id_")) {
                item.setCustomer_id_(headIn.getString("customer_id_"));
            }
            if (headIn.hasValue("exchange_")) {
                double exchange = headIn.getDouble("exchange_");
                // Clamps the rate into 0..1, e.g. 1.5 is stored as 1 and -0.2 as 0.
                exchange = exchange > 1 ? 1 : exchange;
                exchange = exchange < 0 ? 0 : exchange;
                item.setExchange_(exchange);
            }
            item.setMobile_white_list_(headIn.getString("mobile_white_list_"));
        });

        //清除店铺缓存
        this.clearShopCache();

        // Only the move from 待启用 to 启用 creates a 销售主仓 row, placeholder warehouse 仓库, and only if
        // the shop has none yet; later status changes never add one.
        if (isEffect) {
            EntityOne<ShopCWCodeEntity> entityOne = EntityOne.open(this, ShopCWCodeEntity.class, shopCode,
                    Utils.intToStr(ShopCWCodeEntity.ShopCWCodeType.销售主仓.ordinal()));
            if (entityOne.isEmpty()) {
                entityOne.orElseInsert(item -> {
                    item.setShop_code_(shopCode);
                    item.setPlatform_(platform);
                    item.setType_(ShopCWCodeEntity.ShopCWCodeType.销售主仓);
                    item.setCw_code_("仓库");
                });
            }
        }

        // Looks up the platform from the new value just written, not the previous one.
        IShopPlatform item = ShopPlatformList.getShopPlatform(platform);
        if (item.getPlatformType().equals(PlatformType.自营平台)) {
            new MimrcMallUserOrder(this).syncShopInfo(item, entity.dataSet().current());
        }
        return true;
    }

    private void clearShopCache() {
        // Calls clear on every IShopPlatformMimrc bean in the application context so each one
        // drops its cached shop data after a shop row changes.
        Application.getContext().getBeansOfType(IShopPlatformMimrc.class).forEach((key, value) -> value.clear());
    }

    @DataValidate("shop_code_")
    public boolean saveImage() throws DataException, WorkingException {
        // logo_ and cover_ are handled independently; each supplied value first removes the
        // previous file from MongoOSS, then stores host plus slash plus the given key.
        DataRow headIn = dataIn().head();
        String shopCode = headIn.getString("shop_code_");
        EntityOne<LinkShopInfoEntity> entity = EntityOne.open(this, LinkShopInfoEntity.class, shopCode).isEmptyThrow(() -> new DataQueryException(String.format("%s 店铺不存在 ", shopCode)));
        LinkShopInfoEntity info = entity.get();
        if (headIn.hasValue("logo_")) {
            String oldOssFile = info.getLogo_();
            if (!Utils.isEmpty(oldOssFile)) {
                MongoOSS.delete(oldOssFile);
            }
            String logo = headIn.getString("logo_");
            entity.update(item -> {
                item.setLogo_(ObvoroOss.host() + "/" + logo);
            });
        }
        if (headIn.hasValue("cover_")) {
            String oldOssFile = info.getCover_();
            if (!Utils.isEmpty(oldOssFile)) {
                MongoOSS.delete(oldOssFile);
            }
            String cover = headIn.getString("cover_");
            entity.update(item -> {
                item.setCover_(ObvoroOss.host() + "/" + cover);
            });
        }

        // info was read before the updates, but platform is not changed here, so it still selects
        // the right platform for the sync.
        String platform = info.getPlatform_();
        IShopPlatform item = ShopPlatformList.getShopPlatform(platform);
        if (item.getPlatformType().equals(PlatformType.自营平台)) {
            new MimrcMallUserOrder(this).syncShopInfo(item, entity.dataSet().current());
        }
        return true;
    }

    @DataValidate("shop_code_")
    public boolean deleteImage() throws DataException, WorkingException {
        // field names which image column to clear: logo_ or cover_; the old file name is captured
        // before the column is set to null so it can be removed from storage afterwards.
        DataRow headIn = dataIn().head();
        String shopCode = headIn.getString("shop_code_");
        EntityOne<LinkShopInfoEntity> entity = EntityOne.open(this, LinkShopInfoEntity.class, shopCode).isEmptyThrow(() -> new DataQueryException(String.format("%s 店铺不存在 ", shopCode)));
        LinkShopInfoEntity info = entity.get();

        String field = headIn.getString("field");
        String oldOssFile = null;
        if ("logo_".equals(field)) {
            oldOssFile = info.getLogo_();
            entity.update(item -> item.setLogo_(null));
        } else if ("cover_".equals(field)) {
            oldOssFile = info.getCover_();
            entity.update(item -> item.setCover_(null));
        }
        MongoOSS.delete(oldOssFile);

        String platform = info.getPlatform_();
        IShopPlatform item = ShopPlatformList.getShopPlatform(platform);
        if (item.getPlatformType().equals(PlatformType.自营平台)) {
            new MimrcMallUserOrder(this).syncShopInfo(item, entity.dataSet().current());
        }
        return true;
    }

    @DataValidate("shop_code_")
    public boolean adminModify() throws DataException, WorkingException {
        // Sets admin-only values: margin, withdrawal fee and display order.
        DataRow headIn = dataIn().head();
        String shopCode = headIn.getString("shop_code_");

        // 校验排序码输入大于零的数
        String sortStr = headIn.getString("sort_");
        Integer temp = null;
        // An empty sort_ leaves sort null and clears the display order, which search then lists
        // last; text like abc parses to 0 and is rejected like 0 or negatives, while 5 passes.
        if (!Utils.isEmpty(sortStr)) {
            temp = Utils.strToIntDef(sortStr, 0);
            DataValidateException.stopRun("显示次序只能输入大于0的整数", temp <= 0);
        }
        // Effectively final copy for the update lambda.
        Integer sort = temp;

        EntityOne<LinkShopInfoEntity> entity = EntityOne.open(this, LinkShopInfoEntity.class, shopCode)
                .isEmptyThrow(() -> new DataQueryException(String.format("%s 店铺编号不存在", shopCode)))
                .update(item -> {
                    item.setMargin_(headIn.getDouble("margin_"));
                    item.setWithdrawal_fee_(headIn.getDouble("withdrawal_fee_"));
                    item.setSort_(sort);
                });

        //清除店铺缓存
        this.clearShopCache();

        IShopPlatform item = ShopPlatformList.getShopPlatform(entity.get().getPlatform_());
        if (item.getPlatformType().equals(PlatformType.自营平台)) {
            new MimrcMallUserOrder(this).syncShopInfo(item, entity.dataSet().current());
        }
        return true;
    }

    /**
     * 把授权令牌写入对应的店铺
     */
    @Permission("guest")
    @DataValidates({
            @DataValidate(value = "shop_code_", name = "店铺代码"),
            @DataValidate(value = "access_token_", name = "访问令牌"),
            @DataValidate(value = "refresh_token_", name = "刷新令牌"),
            @DataValidate(value = "expires_time_", name = "过期时间"),
    })
    public boolean modifyAccessToken(IHandle handle, DataRow headIn) throws WorkingException, DataException {
        // Open to guest permission; the shop must already exist, otherwise the message tells the
        // caller to register the shop and start authorization from the system.
        String shop_code = headIn.getString("shop_code_");
        int expires = headIn.getInt("expires_time_");
        EntityOne.open(handle, LinkShopInfoEntity.class, shop_code)
                .isEmptyThrow(() -> new DataQueryException("发起授权对应的店铺编号不存在，请先在系统登记需要授权的店铺信息，然后从系统发起授权申请。"))
                .update(item -> {
                    item.setAccess_token_(headIn.getString("access_token_"));
                    item.setRefresh_token_(headIn.getString("refresh_token_"));
                    if (headIn.hasValue("taobao_user_id_")) {
                        item.setTaobao_user_id_(headIn.getString("taobao_user_id_"));
                    }
                    // expires_time_ is a count of seconds from now, e.g. 7200 stores a time two
                    // hours after this call.
                    item.setExpires_time_(new Datetime().inc(Datetime.DateType.Second, expires));
                });
        return true;
    }

    /**
     * 查询店铺仓库
     *
     */
    public DataSet searchCWCode(IHandle handle, DataRow headIn) {
        // Each filter is added only when its key has a value, so an empty head returns all
        // warehouse rows.
        DataSet ds = EntityQuery.findDataSet(handle, ShopCWCodeEntity.class, where -> {
            if (headIn.hasValue("shop_code_")) {
                where.eq("shop_code_", headIn.getString("shop_code_"));
            }

            if (headIn.hasValue("type_")) {
                where.eq("type_", headIn.getString("type_"));
            }
            if (headIn.hasValue("search_text_")) {
                where.AND().or().like("cw_code_", headIn.getString("search_text_"), SqlWhere.LinkOptionEnum.All);
            }
        }).disableStorage();
        // disableStorage and setOk mark the result as a read-only successful answer.
        return ds.setOk();
    }

    @DataValidates({
            @DataValidate(name = "店铺代码", value = "shop_code_"),
            @DataValidate(name = "仓库类型", value = "type_"),
            @DataValidate(name = "仓库", value = "cw_code_"),
    })
    public boolean appendCWCode(IHandle handle, DataRow headIn) throws DataException {
        // The shop must exist because its platform is copied onto the new warehouse row.
        String shopCode = headIn.getString("shop_code_");
        String type = headIn.getString("type_");
        String cwCode = headIn.getString("cw_code_");
        BatchCache<LinkShopInfoEntity> shopList = EntityQuery.findBatch(handle, LinkShopInfoEntity.class);

        LinkShopInfoEntity shop = shopList.get(shopCode)
                .orElseThrow(() -> new DataQueryException(String.format("%s 店铺不存在", shopCode)));
        // Loads all rows for this shop and type, used for both the single 销售主仓 rule and the
        // duplicate check.
        EntityMany<ShopCWCodeEntity> many = EntityMany.open(handle, ShopCWCodeEntity.class, shopCode, type);
        // 如果插入的仓库类型为【销售主仓】，则要先查询表中是否已存在，如已存在则抛出异常提示
        if (headIn.getEnum("type_", ShopCWCodeEntity.ShopCWCodeType.class) == ShopCWCodeEntity.ShopCWCodeType.销售主仓 && many.size() > 0) {
            throw new DataQueryException("销售主仓只能有一个");
        }

        // 如果仓库编号已存在，则需要抛出异常提示
        if (many.stream().anyMatch(item -> item.getCw_code_().equals(cwCode))) {
            // Duplicate codes are checked only within the same shop and type, so one warehouse may
            // appear under several types.
            throw new DataQueryException("%s 下 %s 已存在", new Object[]{headIn.getEnum("type_", ShopCWCodeEntity.ShopCWCodeType.class).name(), cwCode});
        }

        many.insert(item -> {
            item.setShop_code_(shopCode);
            item.setPlatform_(shop.getPlatform_());
            item.setType_(headIn.getEnum("type_", ShopCWCodeEntity.ShopCWCodeType.class));
            item.setCw_code_(headIn.getString("cw_code_"));
        });
        return true;
    }

    @DataValidates({
            @DataValidate(name = "店铺代码", value = "shop_code_"),
            @DataValidate(name = "仓库类型", value = "type_"),
            @DataValidate(name = "仓库", value = "cw_code_"),
            @DataValidate(name = "仓库", value = "old_cw_code_")
    })
    public boolean modifyCWCode(IHandle handle, DataRow headIn) throws DataException {
        // Renames a warehouse code in place: the target key must be free and the old key must
        // exist, in that order; setting the same code as before fails the first check.
        String shopCode = headIn.getString("shop_code_");
        String type = headIn.getString("type_");
        String oldCwCode = headIn.getString("old_cw_code_");
        String cwCode = headIn.getString("cw_code_");

        EntityOne
                .open(handle, ShopCWCodeEntity.class, shopCode, type, cwCode)
                .isPresentThrow(() -> new DataQueryException("%s 下 %s 已存在", new Object[]{headIn.getEnum("type_", ShopCWCodeEntity.ShopCWCodeType.class).name(), cwCode}));

        EntityOne.open(handle, ShopCWCodeEntity.class, shopCode, type, oldCwCode)
                .isEmptyThrow(() -> new DataQueryException("找不到该数据"))
                .update(item -> item.setCw_code_(cwCode));

        return true;
    }

    @DataValidates({
            @DataValidate(name = "店铺代码", value = "shop_code_"),
            @DataValidate(name = "仓库类型", value = "type_"),
            @DataValidate(name = "仓库", value = "cw_code_"),
    })
    public boolean deleteCWCode(IHandle handle, DataRow headIn) {
        // Deletes the row addressed by the three key values; no separate existence check is made
        // here.
        EntityOne.open(handle, ShopCWCodeEntity.class, headIn.getString("shop_code_"), headIn.getString("type_"), headIn.getString("cw_code_"))
                .delete();
        return true;
    }

    /**
     * Runs the getShopCode arithmetic on fixed sample values and prints each step, then calls
     * ServiceSign.buildSourceCode for this class.
     */
    public static void main(String[] args) {
        String corpNo = "911001";
        System.out.println(corpNo.length());
        String maxCode = "911001-011";
        String increment = Utils.copy(maxCode, corpNo.length() + 2, maxCode.length() - corpNo.length() - 1);
        System.out.println(increment);
        int seq = Utils.strToIntDef(increment, 0) + 1;
        System.out.println(seq);
        String padded = ("000" + Utils.intToStr(seq));
        String result = corpNo + "-" + Utils.copy(padded, padded.length() - 2, 3);
        System.out.println(result);
        // Prints the 0-based substring equal to the three-character tail taken in getShopCode,
        // 012.
        System.out.println("00012".substring(2, 5));
        ServiceSign.buildSourceCode(SvrLinkShop.class);
    }
}
