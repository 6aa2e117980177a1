create table serial_number (
    common_id varchar(64) primary key,
    current_number bigint not null
);
