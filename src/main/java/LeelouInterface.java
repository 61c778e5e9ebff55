/**
 * Callbacks for a slide player. They cover navigation commands, notices that the player has loaded
 * or finished and of slide counts and positions, and answer reports with slide, question and
 * column plus either a clicked result or typed and expected text.
 */
public interface LeelouInterface
{
  public void LEELOU_begin();
  public void LEELOU_backward();
  public void LEELOU_play();
  public void LEELOU_pause();
  public void LEELOU_forward();
  public void LEELOU_end();
  public void LEELOU_exit();
  public void LEELOU_quit();
  public void LEELOU_loaded();
  public void LEELOU_numberOfSlides(int slides);
  public void LEELOU_currentSlide(int slide);
  public void LEELOU_finished();
  public void LEELOU_clickAnswer(int slide, int question, int column, boolean answer);
  public void LEELOU_textAnswer(int slide, int question, int column, String answer, String correctAnswer);
}
