#!/bin/bash
# Starts an Eclipse IDE workbench (Eclipse 4.38 bundles from Maven Central) with the plug-in and
# the stand-in bundles of stubs/, on a fresh workspace. Starts Xvfb when DISPLAY is unset.
# Usage: ./run-workbench.sh [WORKSPACE]   (default: target/ide/workspace, emptied first)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd); cd "$HERE"
IDE=$HERE/target/ide; WS=${1:-$IDE/workspace}
[ $# -eq 0 ] && rm -rf "$WS"
mkdir -p "$IDE/bundles" "$IDE/plain"
# the plug-in and the stand-ins
mvn -B -q -DskipTests package
# the platform bundles listed by the root pom, and the plain jars that need OSGi headers
mvn -B -q -N dependency:copy-dependencies -DoutputDirectory="$IDE/bundles" -DincludeScope=runtime -DexcludeTypes=pom
for a in org.apache.xmlgraphics:batik-constants:1.19 org.apache.xmlgraphics:batik-css:1.19 \
  org.apache.xmlgraphics:batik-i18n:1.19 org.apache.xmlgraphics:batik-shared-resources:1.19 \
  org.apache.xmlgraphics:batik-util:1.19 org.apache.xmlgraphics:xmlgraphics-commons:2.11 xml-apis:xml-apis-ext:1.3.04; do
  mvn -B -q -N dependency:copy -Dartifact=$a -DoutputDirectory="$IDE/plain"
done
python3 - "$IDE" bundle/target stubs/cdt/target stubs/fenvavio/target <<'PY'
import os, re, sys, zipfile
ide, built = sys.argv[1], sys.argv[2:]
# give the plain jars the symbolic names the Eclipse bundles require
names = {'batik-css': 'org.apache.batik.css', 'batik-util': 'org.apache.batik.util', 'batik-i18n': 'org.apache.batik.i18n',
         'batik-constants': 'org.apache.batik.constants', 'batik-shared-resources': 'org.apache.batik.shared.resources',
         'xml-apis-ext': 'org.w3c.css.sac', 'xmlgraphics-commons': 'org.apache.xmlgraphics'}
for jar in sorted(os.listdir(ide + '/plain')):
    art, ver = re.match(r'(.+?)-(\d[\w.]*)\.jar$', jar).groups()
    version = '.'.join((ver.split('.') + ['0', '0'])[:3])
    with zipfile.ZipFile(f'{ide}/plain/{jar}') as z, zipfile.ZipFile(f'{ide}/bundles/{names[art]}.jar', 'w') as out:
        pkgs = sorted({os.path.dirname(n).replace('/', '.') for n in z.namelist() if n.endswith('.class') and '/' in n})
        pv = '1.3.0' if art == 'xml-apis-ext' else version
        mf = ['Manifest-Version: 1.0', 'Bundle-ManifestVersion: 2', 'Bundle-SymbolicName: ' + names[art],
              'Bundle-Version: ' + version, 'DynamicImport-Package: *']
        if pkgs:
            mf.append('Export-Package: ' + ','.join(f'{p};version="{pv}"' for p in pkgs))
        out.writestr('META-INF/MANIFEST.MF', '\r\n'.join('\r\n '.join(l[i:i + 70] for i in range(0, len(l), 70)) for l in mf) + '\r\n\r\n')
        for n in z.namelist():
            if n != 'META-INF/MANIFEST.MF':
                out.writestr(n, z.read(n))
jars = [f'{ide}/bundles/{j}' for j in sorted(os.listdir(ide + '/bundles'))]
jars += [f'{d}/{j}' for d in built for j in os.listdir(d) if j.endswith('.jar')]
start = {'org.eclipse.equinox.common': '@2:start', 'org.apache.felix.scr': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}
entries = []
for jar in jars:
    with zipfile.ZipFile(jar) as z:
        mf = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace').replace('\r\n', '\n').replace('\n ', '')
    m = re.search(r'^Bundle-SymbolicName:\s*([^;\s]+)', mf, re.M)
    if not m or m.group(1) in ('osgi.annotation', 'org.eclipse.equinox.launcher'):
        continue
    if m.group(1) == 'org.eclipse.osgi':
        continue
    spec = '' if 'Fragment-Host' in mf else start.get(m.group(1), '')
    entries.append(f'reference:file:{os.path.abspath(jar)}{spec}')
os.makedirs(ide + '/configuration', exist_ok=True)
with open(ide + '/configuration/config.ini', 'w') as f:
    f.write('osgi.bundles=' + ',\\\n  '.join(entries) + '\nosgi.bundles.defaultStartLevel=4\n'
            'osgi.compatibility.bootdelegation=true\neclipse.application=org.eclipse.ui.ide.workbench\n')
PY
FW=$(ls "$IDE"/bundles/org.eclipse.osgi-*.jar | head -1)
LAUNCHER=$(ls "$IDE"/bundles/org.eclipse.equinox.launcher-*.jar | head -1)
if [ -z "${DISPLAY:-}" ]; then
  Xvfb :98 -screen 0 1600x1000x24 -nolisten tcp >/dev/null 2>&1 & trap 'kill $!' EXIT
  export DISPLAY=:98; sleep 1
fi
# through the launcher, so the framework stops when the workbench exits
java -Xmx1g -Dfenvavio.home="$HERE/stubs/emulator" ${JAVA_OPTS:-} -Dosgi.framework="file:$FW" -jar "$LAUNCHER" \
  -configuration "$IDE/configuration" -data "$WS" -consoleLog -clean
