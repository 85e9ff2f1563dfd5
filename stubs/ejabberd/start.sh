#!/bin/bash
# Starts Debian's ejabberd as the app's chat server (config beside this file, data in a fresh
# temporary spool) and creates an account <phone>/"1" for every person in stubs/server/seed.txt.
# Usage: bash stubs/ejabberd/start.sh   (from the repository root; installs ejabberd if missing)
set -e
HERE="$(cd "$(dirname "$0")" && pwd)"
command -v ejabberdctl >/dev/null || apt-get install -y ejabberd
# The package's own server (if its install started one) would hold port 5222.
ejabberdctl status >/dev/null 2>&1 && ejabberdctl stop >/dev/null 2>&1 && sleep 2
CTL="$HERE/ctl.sh"
if [ "$("$CTL" status >/dev/null 2>&1; echo $?)" = 0 ]; then
	"$CTL" stop >/dev/null 2>&1 || true
	"$CTL" stopped >/dev/null 2>&1 || sleep 3
fi
RUN=/tmp/ejabberd-stub
rm -rf "$RUN"; mkdir -p "$RUN/spool" "$RUN/logs"
cp "$HERE/ejabberd.yml" "$RUN/ejabberd.yml"
chown -R ejabberd:ejabberd "$RUN"
mkdir -p /run/ejabberd && chown ejabberd:ejabberd /run/ejabberd
ejabberdctl --node stubchat@localhost --ctl-config /dev/null --config "$RUN/ejabberd.yml" \
	--spool "$RUN/spool" --logs "$RUN/logs" start
"$CTL" started
# Accounts: the phone numbers (column CH) of the seed's people, password "1" as the app logs in.
awk -F'\t' '/^\[/{t=$0; h=""; next} t=="[people]" && h=="" {for(i=1;i<=NF;i++) if($i=="CH") c=i; h=1; next}
	t=="[people]" && c && $c!="" {print $c}' "$HERE/../server/seed.txt" | while read -r ch; do
	"$CTL" register "$ch" wzim1 1 >/dev/null 2>&1 || true
done
echo "ejabberd on 127.0.0.1:5222 (host wzim1)"
