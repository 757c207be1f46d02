-- Sample practice databases of the four products, loaded into MariaDB by stubs/mariadb.sh.
-- Anonymous users left by mariadb-install-db would shadow a password login from localhost.
DELETE FROM mysql.global_priv WHERE User = '';
FLUSH PRIVILEGES;
CREATE OR REPLACE USER 'blue'@'%' IDENTIFIED BY 'bluepass';
CREATE OR REPLACE USER 'dentrix'@'%' IDENTIFIED BY 'g6pass';

-- Dentrix G5 and G6v2 (c-tree)
DROP DATABASE IF EXISTS dentrix;
CREATE DATABASE dentrix;
CREATE TABLE dentrix.appointment (appt_id INT PRIMARY KEY, appt_date DATE, appt_hour INT, length_minutes INT, production DOUBLE);
INSERT INTO dentrix.appointment VALUES
    (1, '2026-11-02', 9, 60, 250.0),
    (2, '2026-11-02', 9, 30, 120.0),
    (3, '2026-11-02', 13, 30, 95.5),
    (4, NULL, 0, 30, 40.0);

-- Eaglesoft (SQL Anywhere)
DROP DATABASE IF EXISTS eaglesoft;
CREATE DATABASE eaglesoft;
CREATE TABLE eaglesoft.transactions (tran_num INT PRIMARY KEY, amount DOUBLE, tran_date DATETIME, duration_minutes INT);
INSERT INTO eaglesoft.transactions VALUES
    (1, 180.0, '2026-11-03 10:15:00', 0),
    (2, 60.0, '2026-11-03 11:00:00', 45);

-- Open Dental (MySQL)
DROP DATABASE IF EXISTS opendental;
CREATE DATABASE opendental;
CREATE TABLE opendental.procedurelog (ProcNum INT PRIMARY KEY, ProcFee DOUBLE, ProcDate DATE, ProcHour INT);
INSERT INTO opendental.procedurelog VALUES
    (1, 120.5, '2026-11-02', 9),
    (2, 80.0, '2026-11-03', 14),
    (3, 55.0, NULL, 0);
CREATE TABLE opendental.appointment (AptNum INT PRIMARY KEY, AptDateTime DATETIME, LengthMinutes INT);
INSERT INTO opendental.appointment VALUES
    (1, '2026-11-02 10:15:00', 30),
    (2, '2026-11-02 11:00:00', 0);

GRANT SELECT ON dentrix.* TO 'blue'@'%';
GRANT SELECT ON eaglesoft.* TO 'blue'@'%';
GRANT SELECT ON opendental.* TO 'blue'@'%';
GRANT SELECT ON dentrix.* TO 'dentrix'@'%';
