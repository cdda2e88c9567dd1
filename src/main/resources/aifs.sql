-- The project's entities: the finance targets (aifs_targetset, with the multi-basedata asstacttype)
-- and the query records (aifs_queryrecord).
CREATE TABLE t_aifs_targetset (
  fid BIGINT PRIMARY KEY,
  fnumber VARCHAR(50),
  fname VARCHAR(100),
  fenable VARCHAR(1) DEFAULT '1',
  fnumbersource VARCHAR(1) DEFAULT '1',
  faccounttable BIGINT REFERENCES t_bd_accounttable(fid),
  faccountfield BIGINT REFERENCES t_bd_accountview(fid),
  fcurrencyfield BIGINT REFERENCES t_bd_currency(fid),
  faccrual VARCHAR(1) DEFAULT '1',
  fbalance VARCHAR(1) DEFAULT '5',
  fratiotype VARCHAR(1) DEFAULT '0',
  fbroadcaststlye VARCHAR(1),
  fcreatedatefield VARCHAR(50),
  fmodifydatefield VARCHAR(50),
  fyeargrow BOOLEAN DEFAULT FALSE,
  fyoygrow BOOLEAN DEFAULT FALSE,
  fmomgrow BOOLEAN DEFAULT FALSE,
  fkplay BOOLEAN DEFAULT FALSE,
  fphoneplay BOOLEAN DEFAULT FALSE,
  fpcplay BOOLEAN DEFAULT FALSE,
  fmodel BIGINT REFERENCES t_bcm_model(fid),
  faccount BIGINT REFERENCES t_bcm_accountmembertree(fid),
  fscenario BIGINT REFERENCES t_bcm_scenariomembertree(fid),
  fcurrency BIGINT REFERENCES t_bcm_currencymembertree(fid),
  fprocess BIGINT REFERENCES t_bcm_processmembertree(fid),
  finternalcompany BIGINT REFERENCES t_bcm_intercompanymember(fid),
  fmultigaap BIGINT REFERENCES t_bcm_multigaapmembertree(fid),
  faudittrail BIGINT REFERENCES t_bcm_audittrailmembertree(fid),
  fuserdefined1 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid),
  fuserdefined2 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid),
  fuserdefined3 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid),
  fuserdefined4 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid),
  fuserdefined5 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid),
  fuserdefined6 BIGINT REFERENCES t_bcm_userdefinedmembertree(fid),
  freportaccrual BIGINT REFERENCES t_bcm_changetypemembertree(fid),
  freportbalance BIGINT REFERENCES t_bcm_changetypemembertree(fid)
);
CREATE TABLE t_aifs_targetset_asstacttype (
  fid BIGINT PRIMARY KEY,
  fparentid BIGINT REFERENCES t_aifs_targetset(fid),
  ffbasedataid BIGINT REFERENCES t_bd_asstacttype(fid)
);
CREATE TABLE t_aifs_queryrecord (
  fid BIGINT PRIMARY KEY,
  fname VARCHAR(100),
  fcreator BIGINT REFERENCES t_bos_user(fid),
  fyearmonth INT,
  ftimes INT,
  fcreatetime TIMESTAMP
);
