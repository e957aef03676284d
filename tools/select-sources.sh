#!/usr/bin/env bash
# Links the first-commit files that are in the build into target/selected-src.
# The lists are sources/*.txt: paths relative to src/main/java, one a line; a folder means every
# file under it; "#" starts a comment; a line "!path" takes a file back out (e.g. a shipped R copy).
# ALL_SOURCES=1 selects every file under src/main/java but the "!" ones (to list all compile errors).
# A route group table (ARouter$$Group$$...) is copied without the routes whose class is not selected.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/selected-src
mkdir -p target/selected-src
cat sources/*.txt | perl -e '
  use File::Path qw(make_path); use File::Find; use File::Basename;
  my (%in, @out);
  if ($ENV{ALL_SOURCES}) { $in{substr($_, 14)} = 1 for grep { /\.(kt|java)$/ } split /\n/, `find src/main/java -type f` }
  while (<STDIN>) { s/#.*//; s/^\s+|\s+$//g; next unless length;
    if (s/^!//) { push @out, $_; next }
    my $p = "src/main/java/$_";
    if (-d $p) { find({ no_chdir => 1, wanted => sub { $in{substr($_, 14)} = 1 if -f $_ && /\.(kt|java)$/ } }, $p) }
    elsif (-f $p) { $in{$_} = 1 }
    else { die "sources: no such file: $_\n" } }
  for my $o (@out) { for (keys %in) { delete $in{$_} if $_ eq $o || index($_, "$o/") == 0 } }
  for (sort keys %in) { my $t = "target/selected-src/$_"; make_path(dirname($t));
    if (m{^com/alibaba/android/arouter/routes/ARouter\$\$Group\$\$}) {
      # a generated route group names screens not in the build too: the copy built keeps the routes
      # whose class is in the build
      open(my $f, "<", "src/main/java/$_") or die "$_: $!\n"; my @lines = <$f>; close $f; my %gone;
      for (@lines) { if (my ($p, $n) = /^import ([\w.]+)\.(\w+);/) { my $c = "$p/$n" =~ s{\.}{/}gr;
        $gone{$n} = 1 if grep({ -f "src/main/java/$c.$_" } qw(kt java)) && !$in{"$c.kt"} && !$in{"$c.java"} } }
      open(my $o, ">", $t) or die "$t: $!\n";
      for my $l (@lines) { print $o $l unless grep { $l =~ /\b\Q$_\E(;|\.class)/ } keys %gone } close $o; next }
    symlink("$ENV{PWD}/src/main/java/$_", $t) or die "link $_: $!\n" }
  print scalar(keys %in), " source files selected\n";'
