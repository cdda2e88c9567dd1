-- Stand-in for the platform: its entities that the plug-ins and the project's own classes read.
-- Entity x is table t_x with key fid; field y is column fy; REFERENCES makes a reference; a table
-- t_x_e whose fparentid references t_x is the collection e of x.
CREATE SEQUENCE seq_id START WITH 1000000;

CREATE TABLE t_bos_user (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE t_bos_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE t_bos_org_view (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fisdefault BOOLEAN DEFAULT FALSE, ftreetype VARCHAR(10));
CREATE TABLE t_bos_org_structure (fid BIGINT PRIMARY KEY, forg BIGINT REFERENCES t_bos_org(fid), fview BIGINT REFERENCES t_bos_org_view(fid));
CREATE TABLE t_bos_app (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
-- Permission on an entity's permission item in an app; a row with no org grants all orgs.
CREATE TABLE t_perm_userorgperm (fid BIGINT PRIMARY KEY, fuser BIGINT REFERENCES t_bos_user(fid), fapp BIGINT REFERENCES t_bos_app(fid),
  fentitynumber VARCHAR(50), fpermitem VARCHAR(50), forg BIGINT REFERENCES t_bos_org(fid));

CREATE TABLE t_bd_currency (fid BIGINT PRIMARY KEY, fnumber VARCHAR(20), fname VARCHAR(50), fsign VARCHAR(10));
CREATE TABLE t_bd_accounttable (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE t_bos_assistantdatagroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE t_bd_asstacttype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fvaluetype VARCHAR(1),
  fvaluesource VARCHAR(50), fassistanttype BIGINT REFERENCES t_bos_assistantdatagroup(fid), fflexfield VARCHAR(50));
CREATE TABLE t_bos_assistantdata_detail (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fgroup BIGINT REFERENCES t_bos_assistantdatagroup(fid));
CREATE TABLE t_bd_customer (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE t_bd_accountview (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  faccounttable BIGINT REFERENCES t_bd_accounttable(fid), fmasterid BIGINT);
CREATE TABLE t_bd_accountview_checkitementry (fid BIGINT PRIMARY KEY, fparentid BIGINT REFERENCES t_bd_accountview(fid),
  fasstactitem BIGINT REFERENCES t_bd_asstacttype(fid));
-- General ledger balances: one row per org, account, currency, year, period and dimension value.
CREATE TABLE t_gl_balance (fid BIGINT PRIMARY KEY, forg BIGINT REFERENCES t_bos_org(fid), faccount BIGINT REFERENCES t_bd_accountview(fid),
  fcurrency BIGINT REFERENCES t_bd_currency(fid), fyear INT, fperiod INT, fflexfield VARCHAR(50), fasstact BIGINT,
  fbeginbalance DECIMAL(23, 2), fperioddebit DECIMAL(23, 2), fperiodcredit DECIMAL(23, 2), fyeardebit DECIMAL(23, 2),
  fyearcredit DECIMAL(23, 2), fendbalance DECIMAL(23, 2));

-- Report models, who may use them, their dimensions and each dimension's members.
CREATE TABLE t_bcm_model (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE t_bcm_modelperm (fid BIGINT PRIMARY KEY, fmodel BIGINT REFERENCES t_bcm_model(fid), fuser BIGINT REFERENCES t_bos_user(fid));
CREATE TABLE t_bcm_dimension (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fmodel BIGINT REFERENCES t_bcm_model(fid),
  fissysdimension BOOLEAN DEFAULT TRUE, fmembermodel VARCHAR(50), fshortnumber VARCHAR(20));
CREATE TABLE t_bcm_entitymembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_periodmembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_fymembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_changetypemembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_intercompanymember (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_accountmembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_scenariomembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_currencymembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_processmembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_audittrailmembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_multigaapmembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
CREATE TABLE t_bcm_userdefinedmembertree (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  fmodel BIGINT REFERENCES t_bcm_model(fid), fdimension BIGINT REFERENCES t_bcm_dimension(fid), fstoragetype VARCHAR(1) DEFAULT '1');
-- Report values: one row per combination of dimension members.
CREATE TABLE t_bcm_reportdata (fid BIGINT PRIMARY KEY, fmodel BIGINT REFERENCES t_bcm_model(fid),
  fentity BIGINT REFERENCES t_bcm_entitymembertree(fid), fyear BIGINT REFERENCES t_bcm_fymembertree(fid),
  fperiod BIGINT REFERENCES t_bcm_periodmembertree(fid), fchangetype BIGINT REFERENCES t_bcm_changetypemembertree(fid),
  faccount BIGINT REFERENCES t_bcm_accountmembertree(fid), fscenario BIGINT REFERENCES t_bcm_scenariomembertree(fid),
  fcurrency BIGINT REFERENCES t_bcm_currencymembertree(fid), fprocess BIGINT REFERENCES t_bcm_processmembertree(fid),
  finternalcompany BIGINT REFERENCES t_bcm_intercompanymember(fid), fmultigaap BIGINT REFERENCES t_bcm_multigaapmembertree(fid),
  faudittrail BIGINT REFERENCES t_bcm_audittrailmembertree(fid),
  fuserdefined1 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid), fuserdefined2 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid),
  fuserdefined3 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid), fuserdefined4 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid),
  fuserdefined5 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid), fuserdefined6 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid),
  fvalue DECIMAL(23, 2));
