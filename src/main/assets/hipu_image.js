// Article page: a tap on a picture in the content hands its address to the app's "android"
// bridge (NewsActivity.JsInterface.showPicture), which opens it full screen.
document.addEventListener("DOMContentLoaded", function () {
	var container = document.getElementById("hipuContentContainer");
	if (!container || !window.android) {
		return;
	}
	var images = container.getElementsByTagName("img");
	for (var i = 0; i < images.length; i++) {
		images[i].addEventListener("click", function (event) {
			event.preventDefault();
			window.android.showPicture(this.src);
		});
	}
});
