package unique.packagename.facebook;
