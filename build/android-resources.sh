#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that Maven copied to target/aar (classes onto the
# class paths, res for aapt) and links the app's res with theirs into target/resources.ap_, with
# the library R classes that AndroidX and Compose read at run time.
set -euo pipefail
base=$1
target=$2
work=$target/aar-unpacked
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"
res=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
        dir=$work/$name
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ -d "$dir/res" ]; then
            # aapt1 rejects the <id name="x"/> short form.
            find "$dir/res" -path '*values*' -name '*.xml' \
                -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

# framework-res.apk is API 29; androidx.core's values use android:lStar (API 31).
mkdir -p "$work/android-ext/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
    > "$work/android-ext/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > "$work/android-ext/res/values/attrs.xml"
aapt package -f -x -M "$work/android-ext/AndroidManifest.xml" -S "$work/android-ext/res" \
    -F "$work/android-ext.apk"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
# lStar lies past API 29's attr count; aapt warns of that for every use, harmlessly.
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res[@]}" -I "$framework" -I "$work/android-ext.apk" -J "$gen" --extra-packages "$extra" \
    -F "$target/resources.ap_" 2> >(grep -v '^ResourceType W' >&2)
# The hand-written src/main/java/com/obvevan/mobile/R.java stays the app's R.
rm -f "$gen/com/obvevan/mobile/R.java"
