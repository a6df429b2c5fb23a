SmartPlay(0).init({
    adTag: '%1$s',
    headerText: '%2$s',
    skipOffset: %3$d,
    debug: %4$d,%5$s
    %6$s
    %7$s
    container: 'smartplay'
});
