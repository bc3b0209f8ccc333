-- Tables of the mall module (MariaDB). Every table is keyed by its corp (CorpNo_ or corp_no_) and has UID_.

create table if not exists t_coupon_h (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    Code_ varchar(20) not null,
    Subject_ varchar(80),
    BeginDate_ date,
    EndDate_ date,
    Final_ tinyint(1) not null default 0,
    Status_ int not null default 0,
    Remark_ varchar(255),
    Num_ int not null default 0,
    Class_ varchar(40),
    Config_ text,
    SrcUID_ bigint not null default 0,
    UpdateUser_ varchar(20),
    UpdateDate_ datetime,
    AppUser_ varchar(20),
    AppDate_ datetime,
    unique key uk_coupon_h (CorpNo_, Code_)
);

create table if not exists t_coupon_b (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    Code_ varchar(20) not null,
    It_ int not null,
    Status_ int not null default 0,
    CusCode_ varchar(20),
    VineCorp_ varchar(10),
    Remark_ varchar(255),
    UseDate_ datetime,
    key ik_coupon_b (CorpNo_, Code_)
);

create table if not exists PartInfo (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    Code_ varchar(30) not null,
    Desc_ varchar(120),
    Spec_ varchar(120),
    Unit_ varchar(10),
    Brand_ varchar(40),
    Class1_ varchar(40),
    Class2_ varchar(40),
    Class3_ varchar(40),
    PYCode_ varchar(60),
    Used_ int not null default 0,
    Classify_ int not null default 0,
    ListUP_ decimal(18, 4) not null default 0,
    OutUP_ decimal(18, 4) not null default 0,
    OutUP2_ decimal(18, 4) not null default 0,
    Stock_ decimal(18, 4) not null default 0,
    SalesStatus_ int not null default 0,
    Sales_ int not null default 0,
    PartViewTop_ tinyint(1) not null default 0,
    LowerShelf_ tinyint(1) not null default 0,
    Barcode_ varchar(40),
    Marque_ varchar(30),
    Option_ text,
    Unit1_ varchar(10),
    Rate1_ decimal(18, 4) not null default 0,
    unique key uk_partinfo (CorpNo_, Code_)
);

create table if not exists cusinfo (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    Code_ varchar(20) not null,
    ShortName_ varchar(60),
    Name_ varchar(120),
    PYCode_ varchar(60),
    ERPCode_ varchar(30),
    VineCorp_ varchar(10),
    OutUPLevel_ int not null default 0,
    SalesCode_ varchar(20),
    CusType_ varchar(10),
    Disable_ tinyint(1) not null default 0,
    Area1_ varchar(30),
    Area2_ varchar(30),
    Area3_ varchar(30),
    ObjType_ varchar(30),
    AppUser_ varchar(20),
    unique key uk_cusinfo (CorpNo_, Code_)
);

create table if not exists s_userinfo (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    Code_ varchar(20) not null,
    Name_ varchar(60),
    unique key uk_userinfo (CorpNo_, Code_)
);

create table if not exists s_user_options (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    UserCode_ varchar(20) not null default '',
    Code_ varchar(40) not null,
    Value_ varchar(255),
    unique key uk_user_options (CorpNo_, UserCode_, Code_)
);

create table if not exists UserAccredit (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    UserCode_ varchar(20) not null,
    ObjCode_ varchar(30) not null
);

create table if not exists ARAPamount (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    YM_ int not null,
    TB_ varchar(4) not null,
    ObjCode_ varchar(20) not null,
    EndAmount_ decimal(18, 4) not null default 0
);

create table if not exists OrdH (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    TBNo_ varchar(20) not null,
    TBDate_ date,
    CusCode_ varchar(20),
    TOriAmount_ decimal(18, 4) not null default 0,
    unique key uk_ordh (CorpNo_, TBNo_)
);

create table if not exists TranB2H like OrdH;

create table if not exists OrdB (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    TBNo_ varchar(20) not null,
    It_ int not null,
    PartCode_ varchar(30),
    Desc_ varchar(120),
    Num_ decimal(18, 4) not null default 0,
    OriUP_ decimal(18, 4) not null default 0,
    OriAmount_ decimal(18, 4) not null default 0,
    IsFree_ tinyint(1) not null default 0,
    SPNo_ varchar(20),
    Final_ tinyint(1) not null default 0,
    Remark_ varchar(255),
    key ik_ordb (CorpNo_, TBNo_)
);

create table if not exists TranDEB (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    TBNo_ varchar(20) not null,
    It_ int not null,
    PartCode_ varchar(30),
    Desc_ varchar(120),
    Spec_ varchar(120),
    Unit_ varchar(10),
    Marque_ varchar(30),
    Num_ decimal(18, 4) not null default 0,
    SpareNum_ decimal(18, 4) not null default 0,
    ListUP_ decimal(18, 4) not null default 0,
    GoodUP_ decimal(18, 4) not null default 0,
    OriUP_ decimal(18, 4) not null default 0,
    OriAmount_ decimal(18, 4) not null default 0,
    IsFree_ tinyint(1) not null default 0,
    SPNo_ varchar(20),
    Final_ tinyint(1) not null default 0,
    Remark_ varchar(255),
    key ik_trandeb (CorpNo_, TBNo_)
);

create table if not exists TranB2B like OrdB;

create table if not exists s_link_shop_info (
    UID_ bigint auto_increment primary key,
    corp_no_ varchar(10) not null,
    shop_code_ varchar(30) not null,
    shop_name_ varchar(80),
    platform_ varchar(30),
    owner_id_ varchar(80),
    is_test_ tinyint(1) not null default 0,
    status_ int not null default 0,
    remark_ varchar(255),
    cus_code_ varchar(20),
    service_tel_ varchar(30),
    white_list_ varchar(255),
    business_tel_ varchar(30),
    address_ varchar(255),
    introduce_ text,
    business_qq_wpa_ varchar(255),
    authorized_brand_ varchar(255),
    authorized_class_ varchar(255),
    hot_word_ varchar(255),
    warehouse_code_ varchar(30),
    customer_id_ varchar(60),
    exchange_ decimal(18, 4) not null default 0,
    mobile_white_list_ varchar(255),
    logo_ varchar(255),
    cover_ varchar(255),
    margin_ decimal(18, 4) not null default 0,
    withdrawal_fee_ decimal(18, 4) not null default 0,
    sort_ int,
    access_token_ varchar(255),
    refresh_token_ varchar(255),
    taobao_user_id_ varchar(60),
    expires_time_ datetime,
    unique key uk_link_shop_info (corp_no_, shop_code_)
);

create table if not exists s_shop_cw_code (
    UID_ bigint auto_increment primary key,
    corp_no_ varchar(10) not null,
    shop_code_ varchar(30) not null,
    platform_ varchar(30),
    type_ int not null default 0,
    cw_code_ varchar(30),
    unique key uk_shop_cw_code (corp_no_, shop_code_, type_, cw_code_)
);

create table if not exists s_ourinfo (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    ShortName_ varchar(60),
    Name_ varchar(120),
    Address_ varchar(255),
    Contact_ varchar(60),
    Tel_ varchar(30),
    Industry_ varchar(20),
    Authentication_ tinyint(1) not null default 0,
    AttestCategory_ int not null default 0,
    Logo_ varchar(255),
    BookImage_ varchar(255),
    unique key uk_ourinfo (CorpNo_)
);

create table if not exists supinfo (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    Code_ varchar(20) not null,
    ShortName_ varchar(60),
    Name_ varchar(120),
    VineCorp_ varchar(10),
    unique key uk_supinfo (CorpNo_, Code_)
);

-- Link cards: CorpNo_ is the supplier corp that issued the card to the buyer corp CusCorpNo_.
create table if not exists s_link_card (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    CusCorpNo_ varchar(10) not null,
    CardNo_ varchar(30) not null,
    unique key uk_link_card (CorpNo_, CusCorpNo_)
);

-- The buyer's current cart document for each document type (TB_).
create table if not exists s_shopping (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    UserCode_ varchar(20) not null,
    TB_ varchar(4) not null,
    TBNo_ varchar(20) not null,
    Count_ int not null default 0,
    unique key uk_shopping (CorpNo_, UserCode_, TB_)
);

-- Documents of the MongoDB collections (MongoQuery stand-in), as JSON; CorpNo_ is the document's corpNo_.
create table if not exists s_mongo (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    Collection_ varchar(40) not null,
    Document_ mediumtext not null,
    key ik_mongo (Collection_, CorpNo_)
);

-- The user's mall settings (MallConfig): Key_ supCode, name, vineCorp.
create table if not exists s_mall_config (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    UserCode_ varchar(20) not null,
    Key_ varchar(40) not null,
    Value_ varchar(255),
    unique key uk_mall_config (CorpNo_, UserCode_, Key_)
);

-- News of a supplier corp (OaServices.TAppJournalism stand-in): the buyer's pages key an item by Title_;
-- NewsUrl_ is its picture, LinkUrl_ an outside link the item opens instead of its own page, Value_ its body (HTML).
create table if not exists t_journalism (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    Title_ varchar(120) not null,
    NewsUrl_ varchar(255),
    LinkUrl_ varchar(255),
    Value_ text,
    UpdateDate_ datetime,
    unique key uk_journalism (CorpNo_, Title_),
    key ik_journalism (CorpNo_, UpdateDate_)
);

-- Documents that move a customer's receivable at a supplier corp (FinanceServices stand-ins TAppTranAR, TAppCusBook):
-- TB_ BE sale, AG return, AR receipt (Amount_ > 0 each), AJ adjustment (Amount_ signed); the balance owed is
-- sales - returns - receipts + adjustments.
create table if not exists t_cus_trade (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    CusCode_ varchar(20) not null,
    TBDate_ date not null,
    TBNo_ varchar(20) not null,
    TB_ varchar(4) not null,
    Amount_ decimal(18, 4) not null default 0,
    unique key uk_cus_trade (CorpNo_, TBNo_),
    key ik_cus_trade (CorpNo_, CusCode_, TBDate_)
);

-- A corp's main goods (主营商品), shown on a buyer's list of suppliers (TAppSupInfo.getSupLink, getSupMail).
alter table s_ourinfo add column if not exists Readme_ varchar(255);

-- The buyer's DE purchase documents, kept at the supplier corp (CorpNo_) for its customer CusCorpNo_ (its code
-- CusCode_ there); Status_ 0 draft, 1 submitted, -1 cancelled; Process_ 0 waiting, 1 to ship, 2 partly, 3 all
-- shipped. The lines are in TranDEB.
create table if not exists TranDEH (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    TBNo_ varchar(20) not null,
    TBDate_ date,
    CusCorpNo_ varchar(10),
    CusCode_ varchar(20),
    Status_ int not null default 0,
    Process_ int not null default 0,
    TOriAmount_ decimal(18, 4) not null default 0,
    ReceiveDate_ date,
    Remark_ varchar(255),
    AppUser_ varchar(20),
    AppDate_ datetime,
    UpdateUser_ varchar(20),
    UpdateDate_ datetime,
    unique key uk_trandeh (CorpNo_, TBNo_),
    key ik_trandeh_cus (CorpNo_, CusCorpNo_, Status_)
);

-- A part's price for a customer type (cusinfo.CusType_) at the supplier corp; without a row the part's OutUP_.
create table if not exists PartPrice (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    PartCode_ varchar(30) not null,
    CusType_ int not null,
    OriUP_ decimal(18, 4) not null default 0,
    unique key uk_partprice (CorpNo_, PartCode_, CusType_)
);

-- The brands a supplier corp (CorpNo_) shares with its customer CusCode_: the customer sees the parts of these brands.
create table if not exists CusShareBrand (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    CusCode_ varchar(20) not null,
    Brand_ varchar(40) not null,
    unique key uk_cussharebrand (CorpNo_, CusCode_, Brand_)
);

-- A buyer user's favourite parts (收藏) of a supplier corp.
create table if not exists PartCollect (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    UserCode_ varchar(20) not null,
    SupCorpNo_ varchar(10) not null,
    PartCode_ varchar(30) not null,
    AppDate_ datetime,
    unique key uk_partcollect (CorpNo_, UserCode_, SupCorpNo_, PartCode_)
);

-- Ads a supplier corp (CorpNo_) shows its customers: Source_ pc or phone, SrcType_ the place (5 the mall home).
create table if not exists t_corp_ad (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    Source_ varchar(10) not null,
    SrcType_ int not null default 0,
    FileUrl_ varchar(255) not null,
    Remark_ varchar(255),
    key ik_corp_ad (CorpNo_, Source_, SrcType_)
);

-- The receiver (收料信息) a buyer corp (CorpNo_) gives for a DE document TBNo_ it keeps at a supplier
-- (TAppTranDE.getBookInfo, called at the buyer's own corp).
create table if not exists TranDEBook (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    TBNo_ varchar(20) not null,
    Contact_ varchar(60),
    Mobile_ varchar(30),
    Address_ varchar(255),
    unique key uk_trandebook (CorpNo_, TBNo_)
);

-- Promotion (SP) documents of a supplier corp for its customers (PdmServices.TAppTranSP stand-in): SPType_ 0 单项打折
-- (each line a part with its Discount_), 1 组合优惠 (the lines sold together at their OriUP_, IsSpare_ ones free);
-- Status_ 0 draft, 1 in force, -1 cancelled, between BeginDate_ and EndDate_. The lines are in TranSPB.
create table if not exists TranSPH (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    TBNo_ varchar(20) not null,
    TBDate_ date,
    SPType_ int not null default 0,
    Subject_ varchar(120),
    Remark_ varchar(255),
    BeginDate_ date,
    EndDate_ date,
    Status_ int not null default 0,
    unique key uk_tranSPH (CorpNo_, TBNo_)
);

create table if not exists TranSPB (
    UID_ bigint auto_increment primary key,
    CorpNo_ varchar(10) not null,
    TBNo_ varchar(20) not null,
    It_ int not null,
    PartCode_ varchar(30) not null,
    Num_ decimal(18, 4) not null default 0,
    Discount_ decimal(18, 4) not null default 1,
    OriUP_ decimal(18, 4) not null default 0,
    IsSpare_ tinyint(1) not null default 0,
    key ik_tranSPB (CorpNo_, TBNo_),
    key ik_tranSPB_part (CorpNo_, PartCode_)
);
