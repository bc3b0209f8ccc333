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
