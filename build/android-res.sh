#!/usr/bin/env bash
# Resource step of the Maven build: puts the AAR classes on the class paths, compiles the app's and the
# libraries' resources with Debian's aapt, writes R.java for the app and each library package, and tells
# Robolectric where the manifest and the resources apk are.
# Usage: android-res.sh BASEDIR TARGETDIR JAR_TOOL APP_PACKAGE
set -euo pipefail
base=$1 target=$2 jartool=$3 pkg=$4
fw=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
stamp=$target/aar/.stamp
sum=$(cat "$base/pom.xml" "$manifest" "$0" | md5sum; find "$base/src/main/res" -type f -printf '%p %s %T@\n' | sort | md5sum)
if [[ -f $stamp && $(cat "$stamp") == "$sum" && -f $target/resources.ap_ ]]; then exit 0; fi

unjar() { # zip file, destination dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$jartool" xf "$1"); fi
}

rm -rf "$target/aar/exploded" "$target/aar/res"
mkdir -p "$target/aar/exploded" "$target/aar/res" "$target/classes" "$target/test-classes"
libs=()
for scope in main test; do
  out=$target/classes; [[ $scope == test ]] && out=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [[ -e $aar ]] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aar/exploded/$name
    unjar "$aar" "$dir"
    [[ -f $dir/classes.jar ]] && unjar "$dir/classes.jar" "$out"
    for j in "$dir"/libs/*.jar; do [[ -e $j ]] && unjar "$j" "$out"; done
    if [[ $scope == main && -d $dir/res && -n $(ls -A "$dir/res") ]]; then
      cp -r "$dir/res" "$target/aar/res/$name"
      libs+=("$name")
    fi
  done
done
rm -rf "$target/classes/META-INF/"*.kotlin_module 2>/dev/null || true

# Sanitize library resources for aapt v1 against the API-29 framework-res.
public=$target/aar/public-attrs.txt
aapt dump resources "$fw" | awk '/spec resource .* android:attr\// && /flags=0x40000000/ {sub(/android:attr\//, "", $4); sub(/:$/, "", $4); print $4}' > "$public"
macros=$target/aar/macros.txt
: > "$macros"
for lib in "${libs[@]}"; do
  for d in "$target/aar/res/$lib"/*; do
    if [[ $(basename "$d") =~ -v([0-9]+)(-|$) ]] && (( BASH_REMATCH[1] > 29 )); then rm -rf "$d"; fi
  done
  grep -rhoz '<macro name="[^"]*">[^<]*</macro>' "$target/aar/res/$lib" 2>/dev/null | tr '\0' '\n' >> "$macros" || true
done
perl - "$public" "$macros" "$target/aar/res" "${libs[@]}" <<'PERL'
use strict; use warnings;
my ($public, $macros, $root, @libs) = @ARGV;
my %pub; open my $p, '<', $public or die; while (<$p>) { chomp; $pub{$_} = 1 } close $p;
my %macro; open my $m, '<', $macros or die;
while (<$m>) { $macro{$1} = $2 if /<macro name="([^"]*)">([^<]*)<\/macro>/ } close $m;
my %compat;
for my $lib (@libs) {
  for my $f (glob("$root/$lib/*/*.xml")) {
    local $/; open my $in, '<', $f or die; my $x = <$in>; close $in; my $o = $x;
    $x =~ s/\s*<macro name="[^"]*">[^<]*<\/macro>//g;
    $x =~ s/\@macro\/([A-Za-z0-9_.]+)/exists $macro{$1} ? $macro{$1} : "\@macro\/$1"/ge;
    $x =~ s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    $x =~ s/<dimen name="([^"]*)">([^<]*%)<\/dimen>/<item type="dimen" name="$1">$2<\/item>/g;
    $x =~ s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
    $x =~ s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
    $x =~ s/<attr name="android:([A-Za-z0-9_]+)"/$pub{$1} ? "<attr name=\"android:$1\"" : do { $compat{$1} = 1; "<attr name=\"android_$1\"" }/ge;
    $x =~ s/\s*<item name="android:([A-Za-z0-9_]+)">[^<]*<\/item>/$pub{$1} ? $& : ""/ge;
    $x =~ s/\s+android:([A-Za-z0-9_]+)="[^"]*"/$pub{$1} || $1 eq 'id' ? $& : ""/ge if $f !~ /\/values[^\/]*\//;
    $x =~ s/(?<=")\@id\//\@+id\//g if $f !~ /\/values[^\/]*\//;
    if ($x ne $o) { open my $out, '>', $f or die; print $out $x; close $out }
  }
}
mkdir "$root/zz-compat-attrs"; mkdir "$root/zz-compat-attrs/values";
open my $c, '>', "$root/zz-compat-attrs/values/values.xml" or die;
print $c "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n";
print $c "    <attr name=\"android_$_\" format=\"float\"/>\n" for sort keys %compat;
print $c "</resources>\n"; close $c;
PERL

# Compile resources: the app's first (highest priority), then each library's.
res_args=(-S "$base/src/main/res")
for lib in "${libs[@]}"; do res_args+=(-S "$target/aar/res/$lib"); done
res_args+=(-S "$target/aar/res/zz-compat-attrs")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f --auto-add-overlay --no-version-vectors --non-constant-id -M "$manifest" "${res_args[@]}" \
  -I "$fw" --min-sdk-version 26 --target-sdk-version 34 -m -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --output-text-symbols "$target/aar"

# Library R classes, AGP-style: each library's own symbols with the app's values.
perl - "$target/aar/R.txt" "$target/generated-sources/r" "$target/aar/exploded" "${libs[@]}" <<'PERL'
use strict; use warnings;
my ($appR, $out, $exploded, @libs) = @ARGV;
my %val; open my $a, '<', $appR or die;
while (<$a>) { chomp; my ($t, $c, $n, $v) = split / /, $_, 4; $val{"$c/$n"} = [$t, $v] } close $a;
my %done;
for my $lib (@libs) {
  my $rtxt = "$exploded/$lib/R.txt"; next unless -s $rtxt;
  open my $mf, '<', "$exploded/$lib/AndroidManifest.xml" or next; local $/; my $m = <$mf>; close $mf;
  my ($pkg) = $m =~ /package="([^"]+)"/; next if !$pkg || $done{$pkg}++;
  open my $r, '<', $rtxt or die; my @lines = split /\n/, <$r>; close $r;
  my %cls;
  for (@lines) {
    my ($t, $c, $n) = split / /; next unless $n && $val{"$c/$n"};
    my ($vt, $v) = @{$val{"$c/$n"}};
    $cls{$c} .= $vt eq 'int[]' ? "    public static final int[] $n = $v;\n" : "    public static int $n = $v;\n";
  }
  (my $dir = "$out/$pkg") =~ s/\./\//g; system('mkdir', '-p', $dir);
  open my $o, '>', "$dir/R.java" or die;
  print $o "package $pkg;\n\npublic final class R {\n";
  print $o "  public static final class $_ {\n$cls{$_}  }\n" for sort keys %cls;
  print $o "}\n"; close $o;
}
PERL

cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$manifest" "$target/resources.ap_" "$pkg" > "$cfg/test_config.properties"
echo "$sum" > "$stamp"
