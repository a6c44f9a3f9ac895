// The watch's own script: a greeting on the watch display, and where it was touched or swiped, or its back key.
var sw;

function OnCreate(isMain, ready)
{
	sw = app.CreateSmartWatch("Sony");
	sw.SetOnTouch("OnTouch");
	sw.SetOnSwipe("OnSwipe");
	sw.SetOnBack("OnBack");
	sw.ShowMessage("Hello");
}

function OnTouch(action, x, y)
{
	sw.ShowMessage(action + " " + x.toFixed(2) + "," + y.toFixed(2));
}

function OnSwipe(direction)
{
	sw.ShowMessage("Swipe " + direction);
}

function OnBack()
{
	sw.ShowMessage("Back");
}
