#!/usr/bin/env bash
# Runs the tests of src/test/java inside the workbench that start.sh assembles (bundle com.ca.intertest.tests,
# application com.ca.intertest.tests.app). Ends with the line "N passed, N failed"; exits 1 when a test failed.
set -uo pipefail
here=$(cd "$(dirname "$0")" && pwd)
log=$here/target/test-run.log
mkdir -p "$here/target"
# one run at a time on this machine: the stand-in's ports are fixed
exec 9>/tmp/intertest-runtime-tests.lock
flock 9
# this tree's plug-in in ~/.m2 before the stand-in copies its message classes from there
(cd "$here/.." && mvn -B -q install -DskipTests) || exit 1
# the debug server stand-in (stubs/server) the jobs' tests talk to, on loopback
setsid bash "$here/../stubs/server/start.sh" > "$here/target/standin.log" 2>&1 &
standin=$!
trap 'kill -- -$standin 2>/dev/null || true' EXIT
for _ in $(seq 120); do (exec 3<>/dev/tcp/127.0.0.1/47180) 2>/dev/null && break; sleep 0.5; done
RUNTIME_TESTS=1 timeout -k 10 900 "$here/start.sh" "$@" 2>&1 | tee "$log"
rc=${PIPESTATUS[0]}
summary=$(grep -E '^[0-9]+ passed, [0-9]+ failed' "$log" | tail -1)
[ -n "$summary" ] || { summary="0 passed, 1 failed"; rc=1; }
echo "$summary"
exit $rc
