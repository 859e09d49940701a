// Build helper run by Maven before the Kotlin compiler: copies the app's sources (src/main/java) and the
// replacements for outside code (stubs/src) into one folder, leaving out the files named in build-excluded.txt
// (paths relative to src/main/java; a path ending in / leaves out a whole folder; # starts a comment).
// Usage: java build-tools/Sources.java <exclude list> <out dir> <source dir>...
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

public class Sources {
  public static void main(String[] a) throws IOException {
    List<String> excluded = Files.readAllLines(Paths.get(a[0])).stream()
        .map(l -> l.replaceFirst("#.*", "").trim()).filter(l -> !l.isEmpty()).collect(Collectors.toList());
    Path out = Paths.get(a[1]);
    if (Files.exists(out)) try (Stream<Path> s = Files.walk(out)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
    int copied = 0, left = 0;
    for (int i = 2; i < a.length; i++) {
      Path root = Paths.get(a[i]);
      if (!Files.isDirectory(root)) continue;
      List<Path> files;
      try (Stream<Path> s = Files.walk(root)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
      for (Path f : files) {
        String rel = root.relativize(f).toString().replace('\\', '/');
        if (excluded.stream().anyMatch(e -> e.endsWith("/") ? rel.startsWith(e) : rel.equals(e))) { left++; continue; }
        Path t = out.resolve(rel);
        Files.createDirectories(t.getParent());
        Files.copy(f, t);
        copied++;
      }
    }
    System.out.println("Sources: " + copied + " files to " + out + ", " + left + " left out by " + a[0]);
  }
}
