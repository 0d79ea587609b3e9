package unique.packagename.widget;
