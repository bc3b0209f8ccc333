-- Stand-in for the ERP's own data: a buyer corp 100001 (user 10000101) and a supplier corp 200001 linked to it,
-- known in the buyer's books as supplier S001. The start loads it after schema.sql; rows already there are kept.
insert ignore into s_ourinfo (CorpNo_, ShortName_, Name_, Authentication_) values
    ('100001', '示例买家', '示例买家贸易有限公司', 1),
    ('200001', '示例供应商', '示例供应商实业有限公司', 1);

insert ignore into s_userinfo (CorpNo_, Code_, Name_) values
    ('100001', '10000101', '张采购'),
    ('200001', '20000101', '李业务');

insert ignore into supinfo (CorpNo_, Code_, ShortName_, Name_, VineCorp_) values
    ('100001', 'S001', '示例供应商', '示例供应商实业有限公司', '200001');

insert ignore into cusinfo (CorpNo_, Code_, ShortName_, Name_, VineCorp_, SalesCode_, CusType_) values
    ('200001', 'C001', '示例买家', '示例买家贸易有限公司', '100001', '20000101', '1');

insert ignore into s_link_card (CorpNo_, CusCorpNo_, CardNo_) values
    ('200001', '100001', 'LC2000010001');

-- The buyer's second supplier: corp 200002 (not certified, main goods set, tax attest level 2), known to the buyer
-- as S002 and linked to it by a link card; the buyer follows it (bookInfo loveList_). The buyer's and the first
-- supplier's cards get their contact details where they are still empty.
insert ignore into s_ourinfo (CorpNo_, ShortName_, Name_, Contact_, Address_, Tel_, Authentication_, AttestCategory_, Readme_) values
    ('200002', '二号供应商', '二号供应商五金制品有限公司', '王经理', '广东省佛山市南海区工业大道8号', '0757-55550102', 0, 2, '五金配件、紧固件');

update s_ourinfo set Contact_ = '李业务', Address_ = '广东省深圳市宝安区示例路1号', Tel_ = '0755-55550101'
    where CorpNo_ = '200001' and Contact_ is null and Address_ is null and Tel_ is null;

update s_ourinfo set Contact_ = '张采购', Address_ = '上海市浦东新区示例大道100号', Tel_ = '021-55550100'
    where CorpNo_ = '100001' and Contact_ is null and Address_ is null and Tel_ is null;

insert ignore into s_userinfo (CorpNo_, Code_, Name_) values
    ('200002', '20000201', '赵业务');

insert ignore into supinfo (CorpNo_, Code_, ShortName_, Name_, VineCorp_) values
    ('100001', 'S002', '二号供应商', '二号供应商五金制品有限公司', '200002');

insert ignore into cusinfo (CorpNo_, Code_, ShortName_, Name_, VineCorp_, SalesCode_, CusType_) values
    ('200002', 'C001', '示例买家', '示例买家贸易有限公司', '100001', '20000201', '1');

insert ignore into s_link_card (CorpNo_, CusCorpNo_, CardNo_) values
    ('200002', '100001', 'LC2000020001');

insert into s_mongo (CorpNo_, Collection_, Document_)
    select '100001', 'bookInfo', '{"corpNo_":"100001","loveList_":["200002"]}' from dual
    where not exists (select 1 from s_mongo where Collection_ = 'bookInfo' and CorpNo_ = '100001');

-- News of supplier 200001 (more than one page of 6); one item opens an outside link instead of its own page.
insert ignore into t_journalism (CorpNo_, Title_, NewsUrl_, LinkUrl_, Value_, UpdateDate_) values
    ('200001', '春季新品上市', null, null, '<p>春季新品已全部上架，欢迎选购。</p>', '2024-03-01 09:00:00'),
    ('200001', '清明节放假通知', null, null, '<p>4月4日至4月6日放假，4月7日起正常发货。</p>', '2024-03-28 10:00:00'),
    ('200001', '五一促销活动', null, null, '<p>5月1日至5月5日全场满1000元减50元。</p>', '2024-04-20 09:30:00'),
    ('200001', '物流合作伙伴调整', null, null, '<p>华东地区改由新的物流公司配送，时效不变。</p>', '2024-05-10 14:00:00'),
    ('200001', '端午节放假通知', null, null, '<p>6月10日放假一天，6月11日起正常发货。</p>', '2024-06-03 10:00:00'),
    ('200001', '夏季清仓', null, null, '<p>部分夏季商品清仓特价，数量有限。</p>', '2024-07-01 09:00:00'),
    ('200001', '行业展会邀请', null, 'https://www.example.com/expo', null, '2024-08-15 16:00:00'),
    ('200001', '秋季订货会', null, null, '<p>秋季订货会9月20日举行，欢迎各位客户到场。</p>', '2024-09-05 11:00:00');

-- Receivables of buyer C001 at supplier 200001 over two months (last month and this month, dated at first load).
insert ignore into t_cus_trade (CorpNo_, CusCode_, TBDate_, TBNo_, TB_, Amount_) values
    ('200001', 'C001', date_format(curdate() - interval 1 month, '%Y-%m-05'), 'BE200001001', 'BE', 1000),
    ('200001', 'C001', date_format(curdate() - interval 1 month, '%Y-%m-12'), 'AG200001001', 'AG', 120),
    ('200001', 'C001', date_format(curdate() - interval 1 month, '%Y-%m-20'), 'AR200001001', 'AR', 600),
    ('200001', 'C001', date_format(curdate(), '%Y-%m-02'), 'BE200001002', 'BE', 850),
    ('200001', 'C001', date_format(curdate(), '%Y-%m-03'), 'AJ200001001', 'AJ', -30),
    ('200001', 'C001', date_format(curdate(), '%Y-%m-04'), 'AR200001002', 'AR', 500);

-- Their balance at the end of this month (what the account statement shows for it), kept as the receivable amount
-- of the month, once a month.
insert into ARAPamount (CorpNo_, YM_, TB_, ObjCode_, EndAmount_)
    select CorpNo_, date_format(curdate(), '%Y%m'), 'AR', CusCode_,
        sum(case TB_ when 'AG' then -Amount_ when 'AR' then -Amount_ else Amount_ end)
    from t_cus_trade t where TBDate_ <= last_day(curdate()) and not exists (select 1 from ARAPamount a
        where a.CorpNo_ = t.CorpNo_ and a.ObjCode_ = t.CusCode_ and a.YM_ = date_format(curdate(), '%Y%m') and a.TB_ = 'AR')
    group by CorpNo_, CusCode_;

-- The mall catalogue of supplier 200001: parts of two brands in several classes and sales statuses
-- (SalesStatus_ 1 新品, 2 热销, 3 特价, 4 经典, -2 停售; Sales_ on promotion; PartViewTop_ recommended), a model
-- (Classify_ 1) with two sub-parts (Classify_ 2), the price of customer type 1 for some parts, both brands shared
-- with its customer C001 (the buyer 100001), and an ad on the mall home.
insert ignore into PartInfo (CorpNo_, Code_, Desc_, Spec_, Unit_, Brand_, Class1_, Class2_, Class3_, PYCode_, Classify_,
        ListUP_, OutUP_, OutUP2_, Stock_, SalesStatus_, Sales_, PartViewTop_, Barcode_, Marque_) values
    ('200001', 'P-WR-001', '开口扳手', '12mm', '把', '丰达', '五金工具', '扳手', '', 'KKBS', 0, 25, 18, 17, 120, 1, 0, 1, '6901234500011', ''),
    ('200001', 'P-WR-002', '梅花扳手', '14mm', '把', '丰达', '五金工具', '扳手', '', 'MHBS', 0, 28, 20, 19, 80, 2, 0, 0, '6901234500028', ''),
    ('200001', 'P-PL-001', '钢丝钳', '8寸', '把', '丰达', '五金工具', '钳子', '', 'GSQ', 0, 35, 22, 21, 50, 3, 1, 0, '6901234500035', ''),
    ('200001', 'P-PL-002', '尖嘴钳', '6寸', '把', '鸿运', '五金工具', '钳子', '', 'JZQ', 0, 30, 19, 18, 0, 4, 0, 0, '6901234500042', ''),
    ('200001', 'P-SC-001', '十字螺丝', 'M4x20 100只', '盒', '鸿运', '紧固件', '螺丝', '', 'SZLS', 0, 12, 8, 7.5, 500, 1, 0, 1, '6901234500059', ''),
    ('200001', 'P-SC-002', '六角螺母', 'M6 100只', '盒', '鸿运', '紧固件', '螺母', '', 'LJLM', 0, 10, 6.5, 6, 300, 2, 1, 0, '6901234500066', ''),
    ('200001', 'P-DR-M01', '充电电钻', '', '台', '丰达', '电动工具', '电钻', '', 'CDDZ', 1, 0, 0, 0, 0, 2, 0, 1, '', ''),
    ('200001', 'P-DR-M01-12V', '充电电钻', '12V', '台', '丰达', '电动工具', '电钻', '', 'CDDZ', 2, 299, 210, 200, 10, 2, 0, 0, '6901234500073', 'P-DR-M01'),
    ('200001', 'P-DR-M01-20V', '充电电钻', '20V', '台', '丰达', '电动工具', '电钻', '', 'CDDZ', 2, 399, 280, 270, 5, 2, 0, 0, '6901234500080', 'P-DR-M01'),
    ('200001', 'P-WR-OLD', '老款扳手', '10mm', '把', '丰达', '五金工具', '扳手', '', 'LKBS', 0, 15, 10, 9, 3, -2, 0, 0, '', '');

insert ignore into PartPrice (CorpNo_, PartCode_, CusType_, OriUP_) values
    ('200001', 'P-WR-001', 1, 16.5),
    ('200001', 'P-SC-001', 1, 7.2),
    ('200001', 'P-DR-M01-12V', 1, 199);

insert ignore into CusShareBrand (CorpNo_, CusCode_, Brand_) values
    ('200001', 'C001', '丰达'),
    ('200001', 'C001', '鸿运');

insert into t_corp_ad (CorpNo_, Source_, SrcType_, FileUrl_, Remark_)
    select '200001', 'pc', 5, 'http://127.0.0.1:8080/oss/ad/200001/mall_banner_1.jpg', '商城首页广告' from dual
    where not exists (select 1 from t_corp_ad where CorpNo_ = '200001');

-- A third supplier, corp 200003, known to the buyer as S003 and the buyer its customer C001 there, but without a link
-- card: the buyer reaches its mall (TFrmProSearch.selectSup?supCorpNo=200003) and sees its prices as 未授权.
insert ignore into s_ourinfo (CorpNo_, ShortName_, Name_, Authentication_) values
    ('200003', '三号供应商', '三号供应商电器有限公司', 0);

insert ignore into supinfo (CorpNo_, Code_, ShortName_, Name_, VineCorp_) values
    ('100001', 'S003', '三号供应商', '三号供应商电器有限公司', '200003');

insert ignore into cusinfo (CorpNo_, Code_, ShortName_, Name_, VineCorp_, CusType_) values
    ('200003', 'C001', '示例买家', '示例买家贸易有限公司', '100001', '1');

insert ignore into PartInfo (CorpNo_, Code_, Desc_, Spec_, Unit_, Brand_, Class1_, Class2_, PYCode_, Classify_,
        ListUP_, OutUP_, Stock_, SalesStatus_, PartViewTop_) values
    ('200003', 'E-LED-01', 'LED灯泡', '9W 暖光', '只', '明亮', '照明', '灯泡', 'LEDDP', 0, 15, 9, 200, 1, 1),
    ('200003', 'E-SW-01', '墙壁开关', '单开', '只', '明亮', '电工', '开关', 'QBKG', 0, 8, 5, 400, 2, 0);

insert ignore into CusShareBrand (CorpNo_, CusCode_, Brand_) values
    ('200003', 'C001', '明亮');

-- The buyer's DE documents at supplier 200001: a draft (its cart), submitted ones waiting to be received,
-- to ship, partly and fully shipped, and a cancelled one; lines on promotion (SPNo_) and a gift line (SpareNum_);
-- the receiver it gave for each (TranDEBook at the buyer's corp), the logistics of the partly shipped one (the
-- TranDEH collection) and the images of two parts (the partInfo collection).
insert ignore into TranDEH (CorpNo_, TBNo_, TBDate_, CusCorpNo_, CusCode_, Status_, Process_, TOriAmount_, ReceiveDate_,
        Remark_, AppUser_, AppDate_) values
    ('200001', 'DE20240910001', '2024-09-10', '100001', 'C001', 0, 0, 72, '2024-09-13', '', '10000101', '2024-09-10 09:00:00'),
    ('200001', 'DE20240905001', '2024-09-05', '100001', 'C001', 1, 0, 170.5, '2024-09-08', '请尽快发货', '10000101', '2024-09-05 10:00:00'),
    ('200001', 'DE20240903001', '2024-09-03', '100001', 'C001', 1, 1, 398, '2024-09-06', '', '10000101', '2024-09-03 11:00:00'),
    ('200001', 'DE20240825001', '2024-08-25', '100001', 'C001', 1, 2, 244.5, '2024-08-28', '分两批发货', '10000101', '2024-08-25 14:00:00'),
    ('200001', 'DE20240810001', '2024-08-10', '100001', 'C001', 1, 3, 130, '2024-08-13', '', '10000101', '2024-08-10 15:00:00'),
    ('200001', 'DE20240801001', '2024-08-01', '100001', 'C001', -1, 0, 36, '2024-08-04', '下错单，作废', '10000101', '2024-08-01 16:00:00');

insert ignore into TranDEB (CorpNo_, TBNo_, It_, PartCode_, Desc_, Spec_, Unit_, Marque_, Num_, SpareNum_, ListUP_, GoodUP_,
        OriUP_, OriAmount_, IsFree_, SPNo_, Final_, Remark_)
    select * from (select '200001' as CorpNo_, 'DE20240910001' as TBNo_, 1 as It_, 'P-SC-001' as PartCode_, '十字螺丝' as Desc_,
            'M4x20 100只' as Spec_, '盒' as Unit_, '' as Marque_, 10 as Num_, 0 as SpareNum_, 12 as ListUP_, 7.2 as GoodUP_,
            7.2 as OriUP_, 72 as OriAmount_, 0 as IsFree_, '' as SPNo_, 0 as Final_, '' as Remark_
        union all select '200001', 'DE20240905001', 1, 'P-WR-001', '开口扳手', '12mm', '把', '', 5, 0, 25, 16.5, 16.5, 82.5, 0, '', 0, ''
        union all select '200001', 'DE20240905001', 2, 'P-PL-001', '钢丝钳', '8寸', '把', '', 4, 0, 35, 22, 22, 88, 0, 'SP2024001', 0, '促销价'
        union all select '200001', 'DE20240903001', 1, 'P-DR-M01-12V', '充电电钻', '12V', '台', 'P-DR-M01', 2, 0, 299, 199, 199, 398, 0, '', 0, ''
        union all select '200001', 'DE20240903001', 2, 'P-SC-002', '六角螺母', 'M6 100只', '盒', '', 2, 2, 10, 0, 0, 0, 1, 'SP2024002', 0, '买电钻赠'
        union all select '200001', 'DE20240825001', 1, 'P-WR-002', '梅花扳手', '14mm', '把', '', 10, 0, 28, 20, 20, 200, 0, '', 0, ''
        union all select '200001', 'DE20240825001', 2, 'P-SC-002', '六角螺母', 'M6 100只', '盒', '', 5, 0, 10, 6.5, 6.5, 32.5, 0, 'SP2024002', 0, ''
        union all select '200001', 'DE20240825001', 3, 'P-SC-001', '十字螺丝', 'M4x20 100只', '盒', '', 1.5, 0, 12, 8, 8, 12, 0, '', 0, ''
        union all select '200001', 'DE20240810001', 1, 'P-PL-002', '尖嘴钳', '6寸', '把', '', 5, 0, 30, 19, 19, 95, 0, '', 0, ''
        union all select '200001', 'DE20240810001', 2, 'P-WR-001', '开口扳手', '12mm', '把', '', 2, 0, 25, 17.5, 17.5, 35, 0, '', 0, ''
        union all select '200001', 'DE20240801001', 1, 'P-SC-002', '六角螺母', 'M6 100只', '盒', '', 6, 0, 10, 6, 6, 36, 0, '', 0, '') t
    where not exists (select 1 from TranDEB where CorpNo_ = '200001' and TBNo_ in ('DE20240910001', 'DE20240905001',
        'DE20240903001', 'DE20240825001', 'DE20240810001', 'DE20240801001'));

insert ignore into TranDEBook (CorpNo_, TBNo_, Contact_, Mobile_, Address_) values
    ('100001', 'DE20240910001', '张采购', '13800010001', '上海市浦东新区示例大道100号'),
    ('100001', 'DE20240905001', '张采购', '13800010001', '上海市浦东新区示例大道100号'),
    ('100001', 'DE20240903001', '刘仓管', '13800010002', '上海市闵行区仓储路8号2号仓'),
    ('100001', 'DE20240825001', '张采购', '13800010001', '上海市浦东新区示例大道100号'),
    ('100001', 'DE20240810001', '刘仓管', '13800010002', '上海市闵行区仓储路8号2号仓'),
    ('100001', 'DE20240801001', '张采购', '13800010001', '上海市浦东新区示例大道100号');

insert into s_mongo (CorpNo_, Collection_, Document_)
    select '200001', 'TranDEH', '{"corpNo_":"200001","tbNo_":"DE20240825001","logistics_":"顺丰速运","fastMail_":"SF1024082501"}'
    from dual where not exists (select 1 from s_mongo where Collection_ = 'TranDEH' and CorpNo_ = '200001'
        and Document_ like '%"tbNo_":"DE20240825001"%');

insert into s_mongo (CorpNo_, Collection_, Document_)
    select '200001', 'partInfo', '{"corpNo_":"200001","partCode_":"P-WR-001","mainImages_":["http://127.0.0.1:8080/oss/part/200001/P-WR-001.jpg"]}'
    from dual where not exists (select 1 from s_mongo where Collection_ = 'partInfo' and CorpNo_ = '200001'
        and Document_ like '%"partCode_":"P-WR-001"%');

insert into s_mongo (CorpNo_, Collection_, Document_)
    select '200001', 'partInfo', '{"corpNo_":"200001","partCode_":"P-DR-M01","mainImages_":["http://127.0.0.1:8080/oss/part/200001/P-DR-M01.jpg"]}'
    from dual where not exists (select 1 from s_mongo where Collection_ = 'partInfo' and CorpNo_ = '200001'
        and Document_ like '%"partCode_":"P-DR-M01"%');

-- The options of supplier 200001's model P-DR-M01 (its sub-parts 12V and
-- 20V), two promotions in force (SP2024001 单项打折 on pliers and a wrench, SP2024002 组合优惠: the 12V drill with
-- nuts given free), the main and other images of the pliers P-PL-001 (the partInfo collection), and the buyer's
-- favourite P-WR-002.
update PartInfo set Option_ = '{"body":[{"Name_":"电压","Option_":"12V,20V"},{"Name_":"颜色","Option_":"蓝色"}]}'
    where CorpNo_ = '200001' and Code_ = 'P-DR-M01' and coalesce(Option_, '') = '';

insert ignore into TranSPH (CorpNo_, TBNo_, TBDate_, SPType_, Subject_, Remark_, BeginDate_, EndDate_, Status_) values
    ('200001', 'SP2024001', '2024-09-01', 0, '钳子扳手九折', '钢丝钳、开口扳手九折优惠', '2024-09-01', '2099-12-31', 1),
    ('200001', 'SP2024002', '2024-09-01', 1, '买电钻送螺母', '', '2024-09-01', '2099-12-31', 1);

insert into TranSPB (CorpNo_, TBNo_, It_, PartCode_, Num_, Discount_, OriUP_, IsSpare_)
    select * from (select '200001' as CorpNo_, 'SP2024001' as TBNo_, 1 as It_, 'P-PL-001' as PartCode_, 1 as Num_,
            0.9 as Discount_, 19.8 as OriUP_, 0 as IsSpare_
        union all select '200001', 'SP2024001', 2, 'P-WR-001', 1, 0.9, 16.2, 0
        union all select '200001', 'SP2024002', 1, 'P-DR-M01-12V', 1, 1, 199, 0
        union all select '200001', 'SP2024002', 2, 'P-SC-002', 2, 0, 0, 1) t
    where not exists (select 1 from TranSPB where CorpNo_ = '200001' and TBNo_ in ('SP2024001', 'SP2024002'));

insert into s_mongo (CorpNo_, Collection_, Document_)
    select '200001', 'partInfo', '{"corpNo_":"200001","partCode_":"P-PL-001","mainImages_":["http://127.0.0.1:8080/oss/part/200001/P-PL-001-1.jpg","http://127.0.0.1:8080/oss/part/200001/P-PL-001-2.jpg"],"otherImages_":["http://127.0.0.1:8080/oss/part/200001/P-PL-001-real-1.jpg","http://127.0.0.1:8080/oss/part/200001/P-PL-001-real-2.jpg"]}'
    from dual where not exists (select 1 from s_mongo where Collection_ = 'partInfo' and CorpNo_ = '200001'
        and Document_ like '%"partCode_":"P-PL-001"%');

insert ignore into PartCollect (CorpNo_, UserCode_, SupCorpNo_, PartCode_, AppDate_) values
    ('100001', '10000101', '200001', 'P-WR-002', '2024-09-10 09:00:00');

-- Coupons of supplier 200001 issued to its customer C001 (the buyer 100001): a gift coupon in force and
-- unused (buy fasteners for 50 and pick wrenches as gifts, one for each 50), a discount coupon already used and a cash
-- coupon that has expired; FrmMyCoupon shows them under 未使用 / 已使用 / 已失效.
insert ignore into t_coupon_h (CorpNo_, Code_, Subject_, BeginDate_, EndDate_, Final_, Status_, Num_, Class_, Config_,
        AppUser_, AppDate_) values
    ('200001', 'YHQ000001', '紧固件满50元送扳手', curdate() - interval 7 day, curdate() + interval 1 year, 1, 1, 1,
        'couponCombination', '{"head":{"Amount_":50,"Num_":0},"body":[{"PartCode_":"P-SC-001","Num_":1,"IsFree_":false},{"PartCode_":"P-SC-002","Num_":1,"IsFree_":false},{"PartCode_":"P-WR-001","Num_":1,"IsFree_":true},{"PartCode_":"P-WR-002","Num_":1,"IsFree_":true}]}',
        '20000101', now()),
    ('200001', 'YHQ000002', '全场满200元9.5折', curdate() - interval 1 month, curdate() + interval 1 year, 1, 1, 1,
        'couponRebate', '{"head":{"Amount_":200,"Discount_":0.95}}', '20000101', now()),
    ('200001', 'YHQ000003', '满100元减10元', '2024-01-01', '2024-06-30', 1, 1, 1,
        'couponRebate', '{"head":{"Amount_":100,"CouponAmount_":10}}', '20000101', '2024-01-01 09:00:00');

insert into t_coupon_b (CorpNo_, Code_, It_, Status_, CusCode_, VineCorp_, UseDate_)
    select * from (select '200001' as CorpNo_, 'YHQ000001' as Code_, 1 as It_, 0 as Status_, 'C001' as CusCode_,
            '100001' as VineCorp_, null as UseDate_
        union all select '200001', 'YHQ000002', 1, 1, 'C001', '100001', now() - interval 3 day
        union all select '200001', 'YHQ000003', 1, 0, 'C001', '100001', null) t
    where not exists (select 1 from t_coupon_b where CorpNo_ = '200001' and Code_ in ('YHQ000001', 'YHQ000002', 'YHQ000003'));
