// Makes a black-on-white mask of a grey SAR image, then cleans it once more.
public class Example {
	public static void main(String[] args) throws Exception {
		wellaren.sar_fcm.Fcm.fcm3(args[0], args[1]);
		wellaren.ltycl.Sblty.ltycl(args[1], args[2]);
	}
}
