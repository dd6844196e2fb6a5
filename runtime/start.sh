#!/usr/bin/env bash
# Starts the plug-in in an Eclipse IDE workbench assembled from Maven Central bundles:
# builds the plug-in, assembles target/eclipse (plugins/<symbolic-name>_<version>.jar, configuration/config.ini)
# and launches it with the perspective com.ca.intertest.perspective, under Xvfb when DISPLAY is unset.
# Extra arguments go to Eclipse. RUNTIME_TESTS=1 (test.sh) adds the test bundle and runs its application instead.
# The run's HOME, workspace and configuration live in target/run (target/test-run for tests).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$here")
export DEBIAN_FRONTEND=noninteractive

missing=
for p in xvfb libgtk-3-0 fonts-dejavu-core x11-utils imagemagick; do
	dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
	apt-get update -q && apt-get install -y -q --no-install-recommends $missing
fi

if [ -f "$root/stubs/testingtools/pom.xml" ]; then
	mvn -B -q -f "$root/stubs/testingtools/pom.xml" install -DskipTests
fi
(cd "$root" && mvn -B -q install -DskipTests)
rm -rf "$here/target/deps" "$here/target/test-deps"
mvn -B -q -f "$here/pom.xml" package

eclipse=$here/target/eclipse
tests=${RUNTIME_TESTS:-}
run=$here/target/${tests:+test-}run
rm -rf "$eclipse" "$run/configuration" ${tests:+"$run"}
mkdir -p "$eclipse/plugins" "$run/configuration" "$run/home" "$run/workspace"

# Bundles: the IDE's, the plug-in, the com.ca.testingtools replacement if built, and for tests JUnit and the tests.
jars=("$here"/target/deps/*.jar "$root"/target/com.ca.intertest-*.jar)
jars+=($(ls "$root"/stubs/testingtools/target/*.jar 2>/dev/null | grep -v -e '-sources' -e '-tests' || true))
[ -n "$tests" ] && jars+=("$here"/target/test-deps/*.jar "$here"/target/com.ca.intertest.runtime-*-tests.jar)

python3 - "$here" "$eclipse" "$run/configuration" "${jars[@]}" <<'PY'
# Copies each jar as plugins/<symbolic-name>_<version>.jar (wrapping it with bnd first when wrap/<artifact>.bnd
# exists) and writes config.ini.
import os, re, shutil, subprocess, sys, zipfile
here, eclipse, config, jars = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
plugins = os.path.join(eclipse, "plugins")
START = {"org.apache.felix.scr": "@2:start", "org.eclipse.equinox.common": "@2:start",
	"org.eclipse.equinox.event": "@2:start", "org.eclipse.core.runtime": "@start"}
NOT_INSTALLED = {"org.eclipse.osgi", "org.eclipse.equinox.launcher"}

def manifest(jar):
	with zipfile.ZipFile(jar) as z:
		text = z.read("META-INF/MANIFEST.MF").decode("utf-8").replace("\r\n", "\n").replace("\n ", "")
	return dict(l.split(": ", 1) for l in text.splitlines() if ": " in l)

bundles = []
for jar in jars:
	artifact = re.sub(r"-\d[^-]*(-tests)?\.jar$", "", os.path.basename(jar))
	bnd = os.path.join(here, "wrap", artifact + ".bnd")
	if os.path.exists(bnd):
		wrapped = os.path.join(here, "target", "wrapped", os.path.basename(jar))
		os.makedirs(os.path.dirname(wrapped), exist_ok=True)
		subprocess.run(["java", "-jar", os.path.join(here, "target", "tools", "biz.aQute.bnd.jar"), "wrap",
			"-f", "-p", bnd, "-o", wrapped, jar], check=True, stdout=subprocess.DEVNULL)
		jar = wrapped
	m = manifest(jar)
	if "Bundle-SymbolicName" not in m:
		sys.exit("not a bundle and no wrap/%s.bnd: %s" % (artifact, jar))
	bsn = m["Bundle-SymbolicName"].split(";")[0].strip()
	target = os.path.join(plugins, "%s_%s.jar" % (bsn, m.get("Bundle-Version", "0.0.0").strip()))
	shutil.copyfile(jar, target)
	if bsn not in NOT_INSTALLED:
		bundles.append("reference:file:" + target + START.get(bsn, ""))

with open(os.path.join(config, "config.ini"), "w") as f:
	f.write("osgi.bundles=" + ",".join(bundles) + "\n")
	f.write("osgi.bundles.defaultStartLevel=4\n")
	f.write("eclipse.application=org.eclipse.ui.ide.workbench\n")
	# the pre-installed server list: the one pointing at the debug server stand-in (stubs/server)
	f.write("ServerFilename=" + os.path.join(os.path.dirname(here), "stubs", "server", "serverlist") + "\n")
print("%d bundles in %s" % (len(bundles), plugins))
PY

export HOME=$run/home
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
trap 'exit 143' TERM INT
if [ -z "${DISPLAY:-}" ]; then
	n=90
	while [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
	Xvfb :$n -screen 0 1280x1024x24 -nolisten tcp >"$run/xvfb.log" 2>&1 &
	pids+=($!)
	export DISPLAY=:$n
	for _ in $(seq 50); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.1; done
fi
echo "DISPLAY=$DISPLAY (screenshot: DISPLAY=$DISPLAY import -window root shot.png)"

# secure storage (the saved memory update password) is kept in the run's HOME; this IDE has no OS keyring or
# master password prompt, so its master password is a file of the run's own
master=$run/home/secure-storage-password
[ -s "$master" ] || (umask 077 && head -c 24 /dev/urandom | base64 > "$master")

app=()
[ -n "$tests" ] && app=(-application com.ca.intertest.tests.app)
cd "$eclipse"
java -jar plugins/org.eclipse.equinox.launcher_*.jar -configuration "$run/configuration" -data "$run/workspace" \
	-clean -consoleLog -nosplash -perspective com.ca.intertest.perspective \
	-eclipse.keyring "$run/home/secure_storage" -eclipse.password "$master" "${app[@]}" "$@" &
pids+=($!)
rc=0
wait $! || rc=$?
exit $rc
