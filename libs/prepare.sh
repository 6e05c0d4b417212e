#!/usr/bin/env bash
# Unzips the copied AARs, rewrites what Debian's aapt v1 can't read in their resources,
# and links the app's resources with theirs: R.java for the app and each library package,
# the resource package (.ap_) and Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$1" && pwd)
t="$root/libs/target"
mkdir -p "$t/aars" "$t/res" "$t/gen" "$t/test-config/com/android/tools"

for f in "$t"/aar-files/*.aar; do
    n=$(basename "$f" .aar)
    d="$t/aars/$n"
    if [ ! -f "$d/classes.jar" ] || [ "$f" -nt "$d/classes.jar" ]; then
        rm -rf "$d" "$t/res/$n"
        unzip -qo "$f" -d "$d"
        [ -f "$d/classes.jar" ] || (cd "$d" && mkdir -p empty && jar cf classes.jar -C empty .)
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            cp -r "$d/res" "$t/res/$n"
            find "$t/res/$n" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
            find "$t/res/$n" \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -name '*.xml' \
                -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$d/classes.jar"
    fi
done

# Library resources, dependents before what they depend on (aapt takes the first match).
order="mediarouter material appcompat appcompat-resources play-services-cast-framework
play-services-cast play-services-base play-services-basement exoplayer-ui constraintlayout
coordinatorlayout swiperefreshlayout drawerlayout viewpager2 recyclerview cardview
fragment activity transition media vectordrawable-animated vectordrawable core"
resargs=(-S "$root/src/main/res")
seen=" "
for a in $order; do
    for d in "$t"/res/"$a"-[0-9]*; do
        [ -d "$d" ] || continue
        resargs+=(-S "$d"); seen="$seen$(basename "$d") "
    done
done
for d in "$t"/res/*; do
    case "$seen" in *" $(basename "$d") "*) ;; *) resargs+=(-S "$d") ;; esac
done

pkgs=""
for d in "$t"/aars/*; do
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && pkgs="$pkgs:$p"
    fi
done

rm -rf "$t/gen"; mkdir -p "$t/gen"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$root/src/main/AndroidManifest.xml" "${resargs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/gen" -F "$t/resources.ap_" --extra-packages "${pkgs#:}" \
    --output-text-symbols "$t"

# The content stand-in's self-signed certificate for 127.0.0.1, for its HTTPS side; only the
# test JVM trusts it (app/pom.xml's surefire argLine).
if [ ! -f "$t/contentapi.p12" ]; then
    keytool -genkeypair -keystore "$t/contentapi.p12" -storetype PKCS12 -storepass contentapi -alias contentapi \
        -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=127.0.0.1" -ext san=ip:127.0.0.1 -noprompt
fi

cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.obrivia.communityconnect
PROPS
