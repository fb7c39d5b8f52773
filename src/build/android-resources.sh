#!/usr/bin/env bash
# Run by the build (generate-sources) in target/: unpacks the AARs' classes onto the class paths,
# then has Debian's aapt make R (also for the support libraries' own packages) and resources.ap_.
# Arguments: the project folder, the folder for R.java.
set -e
base="$1"; gen="$2"
mkdir -p classes test-classes "$gen"
res=(); pkgs=()
for kind in main test; do
  out=classes; [ "$kind" = test ] && out=test-classes
  for aar in aars/$kind/*.aar; do
    x="${aar%.aar}"; rm -rf "$x"; mkdir -p "$x"
    (cd "$x" && jar xf "../$(basename "$aar")")
    if [ -f "$x/classes.jar" ]; then (cd "$out" && jar xf "../$x/classes.jar"); fi
    if [ "$kind" = main ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      res+=(-S "$x/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
