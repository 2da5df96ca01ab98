-- The tables that GroupNavigator.main and VirtualDenormalizer.main read.
create table psx_cust_dg_bulk_trg_t (psx_id numeric not null, name varchar(200));
create table psx_cust_addr_bulk_trg_t (psx_id numeric not null, city varchar(200));
