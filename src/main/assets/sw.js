// The watch's own script: a greeting on the watch display.
function OnCreate(isMain, ready)
{
	var sw = app.CreateSmartWatch();
	sw.ShowMessage("Hello");
}
