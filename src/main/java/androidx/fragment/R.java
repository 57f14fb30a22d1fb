package androidx.fragment;

public final class R {

    public static final class attr {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
        public static int a = 2131296461;
        public static int b = 2131296740;
        public static int c = 2131296887;
    }

    public static final class integer {
    }

    public static final class layout {
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class anim {
    }

    public static final class styleable {
        public static int e;
        public static int f;
        public static int g;
        public static int i;
        public static int j;
        public static int[] a = {16843173, 16843551, 16844359, 2130903083, 2130903297};
        public static int[] b = {2130903263, 2130903264, 2130903265, 2130903266, 2130903267, 2130903268, 2130903269};
        public static int[] c = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903261, 2130903270, 2130903271, 2130903272, 2130903594};
        public static int[] d = {16842755, 16842960, 16842961};
        public static int[] h = {16842755, 16842961};
        public static int[] k = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] l = {16843173, 16844052};

        static {
            e = 0;
            f = 1;
            g = 2;
            i = 0;
            j = 1;
        }
    }

    public static final class animator {
        public static int a = 2130837504;
        public static int b = 2130837505;
        public static int c = 2130837506;
        public static int d = 2130837507;
        public static int e = 2130837508;
        public static int f = 2130837509;
    }
}
