#!/usr/bin/env bash
# Starts the practice database host: Debian's MariaDB on 127.0.0.1:2638 (the port that Eaglesoft's URL fixes),
# installing mariadb-server when it is missing, then loads the sample databases of stubs/sample-databases.sql
# (user blue, password bluepass). Run again, it reloads the samples into the running server.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
data=/tmp/blue-mariadb
socket=$data/mariadb.sock
if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin --socket="$socket" ping >/dev/null 2>&1; then
    [ -d "$data/mysql" ] || mariadb-install-db --no-defaults --user=root --datadir="$data" >/dev/null
    setsid /usr/sbin/mariadbd --no-defaults --user=root --datadir="$data" --socket="$socket" --pid-file="$data/mariadb.pid" \
        --bind-address=127.0.0.1 --port=2638 --default-time-zone=+00:00 >"$data/mariadb.err" 2>&1 < /dev/null &
    for _ in $(seq 60); do
        mariadb-admin --socket="$socket" ping >/dev/null 2>&1 && break
        sleep 1
    done
fi
mariadb --socket="$socket" -uroot < "$here/sample-databases.sql"
echo "MariaDB is up on 127.0.0.1:2638 with the sample databases"
