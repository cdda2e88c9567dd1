-- Stand-in for the platform: a small sample of its data and the project's, dated from CURRENT_DATE
-- so that "this month" is this month whenever it runs.
INSERT INTO t_bos_user VALUES (1, 'zhangsan', '张三'), (2, 'lisi', '李四'), (3, 'wangwu', '王五');
INSERT INTO t_bos_org VALUES (101, 'HQ', '总部'), (102, 'SH', '上海公司'), (103, 'BJ', '北京公司'), (104, 'EXT', '外部组织');
INSERT INTO t_bos_org_view VALUES (201, 'default', TRUE, '10'), (202, 'other', FALSE, '10');
INSERT INTO t_bos_org_structure VALUES (301, 101, 201), (302, 102, 201), (303, 103, 201), (304, 104, 202);
INSERT INTO t_bos_app VALUES (401, 'aifs', 'AI财务服务'), (402, 'gl', '总账');
-- 张三 may query every org, 李四 only 上海公司 and 北京公司, 王五 none.
INSERT INTO t_perm_userorgperm VALUES (501, 1, 401, 'aifs_targetset', '47150e89000000ac', NULL),
  (502, 2, 401, 'aifs_targetset', '47150e89000000ac', 102), (503, 2, 401, 'aifs_targetset', '47150e89000000ac', 103),
  (504, 1, 402, 'aifs_targetset', '47150e89000000ac', NULL), (505, 2, 402, 'aifs_targetset', '47150e89000000ac', 102);

INSERT INTO t_bd_currency VALUES (601, 'CNY', '人民币', '¥'), (602, 'USD', '美元', '$');
INSERT INTO t_bd_accounttable VALUES (701, '0001', '现行科目表'), (702, '0002', '旧科目表');
INSERT INTO t_bos_assistantdatagroup VALUES (801, 'PRJ', '项目');
INSERT INTO t_bd_asstacttype VALUES (811, 'customer', '客户', '1', 'bd_customer', NULL, 'f000001'),
  (812, 'project', '项目', '2', NULL, 801, 'f000002');
INSERT INTO t_bos_assistantdata_detail VALUES (821, 'P01', '一号项目', 801), (822, 'P02', '二号项目', 801);
INSERT INTO t_bd_customer VALUES (831, 'C01', '华东客户'), (832, 'C02', '华北客户'), (833, 'C03', '华东客户');
INSERT INTO t_bd_accountview VALUES (901, '1001', '库存现金', 701, 901), (902, '6001', '主营业务收入', 701, 902),
  (903, '6001', '主营业务收入(旧版)', 701, 902), (904, '1002', '银行存款', 702, 904);
INSERT INTO t_bd_accountview_checkitementry VALUES (911, 902, 811), (912, 902, 812);

-- Ledger balances: an account's total row (no flexfield), and rows per dimension value.
INSERT INTO t_gl_balance (fid, forg, faccount, fcurrency, fyear, fperiod, fflexfield, fasstact, fbeginbalance,
  fperioddebit, fperiodcredit, fyeardebit, fyearcredit, fendbalance) VALUES
  (1001, 101, 902, 601, YEAR(CURRENT_DATE), MONTH(CURRENT_DATE), NULL, NULL, 1000000, 0, 150000, 0, 1650000, 1150000),
  (1002, 101, 902, 601, YEAR(CURRENT_DATE), MONTH(CURRENT_DATE), 'f000001', 831, 600000, 0, 100000, 0, 1100000, 700000),
  (1003, 101, 902, 601, YEAR(CURRENT_DATE), MONTH(CURRENT_DATE), 'f000001', 832, 400000, 0, 50000, 0, 550000, 450000),
  (1004, 101, 902, 601, YEAR(CURRENT_DATE), MONTH(CURRENT_DATE), 'f000002', 821, 1000000, 0, 150000, 0, 1650000, 1150000),
  (1005, 101, 902, 601, YEAR(DATEADD('MONTH', -1, CURRENT_DATE)), MONTH(DATEADD('MONTH', -1, CURRENT_DATE)), NULL, NULL, 880000, 0, 120000, 0, 1500000, 1000000),
  (1006, 101, 902, 601, YEAR(DATEADD('MONTH', -1, CURRENT_DATE)), MONTH(DATEADD('MONTH', -1, CURRENT_DATE)), 'f000001', 832, 360000, 0, 40000, 0, 500000, 400000),
  (1007, 101, 902, 601, YEAR(CURRENT_DATE) - 1, MONTH(CURRENT_DATE), NULL, NULL, 700000, 0, 100000, 0, 1200000, 800000),
  (1008, 102, 902, 601, YEAR(CURRENT_DATE), MONTH(CURRENT_DATE), NULL, NULL, 170000, 0, 30000, 0, 330000, 200000),
  (1009, 101, 901, 601, YEAR(CURRENT_DATE), MONTH(CURRENT_DATE), NULL, NULL, 80000, 12345.67, 3456.79, 150000, 61111.12, 88888.88);

-- A report model that 张三 may use, one that nobody may, and the first model's dimensions.
INSERT INTO t_bcm_model VALUES (1101, 'M01', '合并体系'), (1102, 'M02', '其他体系');
INSERT INTO t_bcm_modelperm VALUES (1111, 1101, 1);
INSERT INTO t_bcm_dimension VALUES (1201, 'Entity', '组织', 1101, TRUE, 'bcm_entitymembertree', 'E'),
  (1202, 'Period', '期间', 1101, TRUE, 'bcm_periodmembertree', 'P'),
  (1203, 'Year', '财年', 1101, TRUE, 'bcm_fymembertree', 'Y'),
  (1204, 'ChangeType', '变动类型', 1101, TRUE, 'bcm_changetypemembertree', 'C'),
  (1205, 'Account', '报表科目', 1101, TRUE, 'bcm_accountmembertree', 'A'),
  (1206, 'Scenario', '情景', 1101, TRUE, 'bcm_scenariomembertree', 'S'),
  (1207, 'Currency', '币种', 1101, TRUE, 'bcm_currencymembertree', 'CY'),
  (1208, 'Process', '过程', 1101, TRUE, 'bcm_processmembertree', 'PR'),
  (1209, 'AuditTrail', '审计线索', 1101, TRUE, 'bcm_audittrailmembertree', 'AT'),
  (1210, 'InternalCompany', '往来组织', 1101, TRUE, 'bcm_intercompanymember', 'IC'),
  (1211, 'MultiGAAP', '准则', 1101, TRUE, 'bcm_multigaapmembertree', 'MG'),
  (1212, 'UD1', '产品', 1101, FALSE, 'bcm_userdefinedmembertree', 'UD1');
INSERT INTO t_bcm_entitymembertree VALUES (1301, 'HQ', '总部', 1101, 1201, '1'), (1302, 'SH', '上海公司', 1101, 1201, '3');
INSERT INTO t_bcm_periodmembertree SELECT 1400 + X, 'M' || X, X || '月', 1101, 1202, '1' FROM SYSTEM_RANGE(1, 12);
INSERT INTO t_bcm_fymembertree VALUES (1501, 'FY' || YEAR(CURRENT_DATE), YEAR(CURRENT_DATE) || '年', 1101, 1203, '1'),
  (1502, 'FY' || (YEAR(CURRENT_DATE) - 1), (YEAR(CURRENT_DATE) - 1) || '年', 1101, 1203, '1');
INSERT INTO t_bcm_changetypemembertree VALUES (1601, 'CurrentPeriod', '本期', 1101, 1204, '1'), (1602, 'YTD', '本年累计', 1101, 1204, '1'),
  (1603, 'EndingBalance', '期末', 1101, 1204, '1'), (1604, 'BOP', '期初', 1101, 1204, '1');
INSERT INTO t_bcm_accountmembertree VALUES (1701, 'A6001', '营业收入', 1101, 1205, '1');
INSERT INTO t_bcm_scenariomembertree VALUES (1711, 'Actual', '实际', 1101, 1206, '1');
INSERT INTO t_bcm_currencymembertree VALUES (1721, 'CNY', '人民币', 1101, 1207, '1');
INSERT INTO t_bcm_processmembertree VALUES (1731, 'IRpt', '报表', 1101, 1208, '1');
INSERT INTO t_bcm_audittrailmembertree VALUES (1741, 'EntityInput', '录入', 1101, 1209, '1');
INSERT INTO t_bcm_intercompanymember VALUES (1751, 'ICNone', '无往来', 1101, 1210, '1');
INSERT INTO t_bcm_multigaapmembertree VALUES (1761, 'PRCGAAP', '中国准则', 1101, 1211, '1');
INSERT INTO t_bcm_userdefinedmembertree VALUES (1771, 'UD1None', '无产品', 1101, 1212, '1');
-- Report values of 总部: this month, last month and a year ago.
INSERT INTO t_bcm_reportdata SELECT V.ID, 1101, 1301, V.FY, V.PERIOD, V.CT, 1701, 1711, 1721, 1731, 1751, 1761, 1741, 1771, NULL, NULL, NULL, NULL, NULL, V.AMOUNT
  FROM (VALUES (1801, 1501, 1400 + MONTH(CURRENT_DATE), 1601, 500000), (1802, 1501, 1400 + MONTH(CURRENT_DATE), 1602, 3000000),
    (1803, 1501, 1400 + MONTH(CURRENT_DATE), 1603, 2000000),
    (1804, CASEWHEN(MONTH(CURRENT_DATE) = 1, 1502, 1501), 1400 + MONTH(DATEADD('MONTH', -1, CURRENT_DATE)), 1601, 400000),
    (1805, 1502, 1400 + MONTH(CURRENT_DATE), 1601, 250000), (1806, 1502, 1400 + MONTH(CURRENT_DATE), 1602, 2400000))
  AS V(ID, FY, PERIOD, CT, AMOUNT);

-- The project's targets: two on the ledger, one on the report, one disabled.
INSERT INTO t_aifs_targetset (fid, fnumber, fname, fenable, fnumbersource, faccounttable, faccountfield, fcurrencyfield,
  faccrual, fbalance, fratiotype, fyoygrow, fmomgrow) VALUES
  (2001, 'T001', '营业收入', '1', '1', 701, 902, 601, '2', '5', '4', TRUE, TRUE),
  (2002, 'T002', '库存现金', '1', '1', 701, 901, 601, '1', '5', '0', FALSE, FALSE),
  (2004, 'T004', '旧指标', '0', '1', 701, 901, 601, '1', '5', '0', FALSE, FALSE);
INSERT INTO t_aifs_targetset_asstacttype VALUES (2011, 2001, 811), (2012, 2001, 812);
INSERT INTO t_aifs_targetset (fid, fnumber, fname, fenable, fnumbersource, fcurrencyfield, faccrual, fbalance, fratiotype,
  fyeargrow, fyoygrow, fmomgrow, fmodel, faccount, fscenario, fcurrency, fprocess, finternalcompany, fmultigaap, faudittrail,
  fuserdefined1, freportaccrual, freportbalance) VALUES
  (2003, 'T003', '合并营业收入', '1', '2', 601, '1', '5', '7', TRUE, TRUE, TRUE, 1101, 1701, 1711, 1721, 1731, 1751, 1761, 1741, 1771, 1601, 1603);

-- Queries of this month (and one of last month).
INSERT INTO t_aifs_queryrecord VALUES
  (2101, '营业收入', 1, YEAR(CURRENT_DATE) * 100 + MONTH(CURRENT_DATE), 5, DATEADD('DAY', -30, CURRENT_TIMESTAMP)),
  (2102, '库存现金', 1, YEAR(CURRENT_DATE) * 100 + MONTH(CURRENT_DATE), 3, CURRENT_TIMESTAMP),
  (2103, '合并营业收入', 1, YEAR(CURRENT_DATE) * 100 + MONTH(CURRENT_DATE), 2, CURRENT_TIMESTAMP),
  (2104, '营业收入', 1, YEAR(DATEADD('MONTH', -1, CURRENT_DATE)) * 100 + MONTH(DATEADD('MONTH', -1, CURRENT_DATE)), 4, DATEADD('DAY', -20, CURRENT_TIMESTAMP)),
  (2105, '营业收入', 2, YEAR(CURRENT_DATE) * 100 + MONTH(CURRENT_DATE), 1, CURRENT_TIMESTAMP);
