#!/usr/bin/env bash
# Links the first-commit files that are in the build into target/selected-src.
# The lists are sources/*.txt: paths relative to src/main/java, one a line; a folder means every
# file under it; "#" starts a comment; a line "!path" takes a file back out (e.g. a shipped R copy).
# ALL_SOURCES=1 selects every file under src/main/java but the "!" ones (to list all compile errors).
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
    symlink("$ENV{PWD}/src/main/java/$_", $t) or die "link $_: $!\n" }
  print scalar(keys %in), " source files selected\n";'
